/*
 * Wires the mod into Forge when the constructor runs. Items and creative tabs are registered on
 * the mod event bus, the common config is registered under a fixed file name, and the two setup
 * listeners are added. Common setup gives AE2 the cell handler for the disks, and client setup
 * installs the tooltip wrapper. The instance then joins the game event bus so its server start and
 * stop handlers open and close the backup manager's single instance around each server's life.
 */
package com.galberen.gtoex;

import appeng.api.storage.StorageCells;

import com.galberen.gtoex.ae2.GtoexAe2TooltipWrapper;
import com.galberen.gtoex.ae2.GtoexCellHandler;
import com.galberen.gtoex.backup.GtoexBackupManager;
import com.galberen.gtoex.config.GtoexConfigProvider;
import com.galberen.gtoex.item.ModCreativeModeTabs;
import com.galberen.gtoex.item.ModItems;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/**
 * GTOEX 模组主类
 * 把物品、创造模式标签页、配置、AE2 磁盘处理器和备份管理器接入 Forge
 */
@Mod("gtoex")
public class GTOEXMOD {
    public static final Logger LOGGER = LogUtils.getLogger();

    public GTOEXMOD() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.register(modEventBus);
        ModCreativeModeTabs.register(modEventBus);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        // The load test reads this exact file name back from the config folder, so renaming it
        // here breaks that check.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC, "gtoexconfig.toml");
        // The screen factory names client-only classes, so it is registered on the client alone.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            GtoexConfigProvider.initialize();
        }
        // This registers the instance, not the class, so the two non-static @SubscribeEvent
        // methods below receive events; without it the backup manager would never be initialized
        // or shut down.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        StorageCells.addCellHandler(new GtoexCellHandler());
    }

    private void clientSetup(FMLClientSetupEvent event) {
        GtoexAe2TooltipWrapper.init();
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        GtoexBackupManager.getInstance().initialize(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        GtoexBackupManager.getInstance().shutdown();
    }
}
