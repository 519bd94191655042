/*
 * Listens for RegisterCommandsEvent on the Forge bus and passes that event's dispatcher to five
 * command classes in turn, so each of them adds its commands to the same dispatcher.
 */
package com.galberen.gtoex.command;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * GTOEX 命令事件处理器
 * 负责注册模组命令
 */
@Mod.EventBusSubscriber(modid = "gtoex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GtoexCommandEvents {

    /**
     * Private constructor, since only the static handler is used.
     */
    private GtoexCommandEvents() {
    }

    /**
     * 注册命令事件处理器
     * 在命令注册事件中注册模组提供的所有命令
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // 注册 GoodStuff 命令
        GtoexGoodStuffCommand.register(event.getDispatcher());

        // 注册世界修复命令
        GtoexWorldFixCommand.register(event.getDispatcher());

        // 注册飞行命令 /gtoex fly
        GtoexFlyCommand.register(event.getDispatcher());
        
        // 注册无敌命令
        GtoexGodCommand.register(event.getDispatcher());

        // 注册修复命令
        GtoexRepairCommand.register(event.getDispatcher());
    }
}
