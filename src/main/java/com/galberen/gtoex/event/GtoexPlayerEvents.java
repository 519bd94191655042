/*
 * Pairs a logout handler that saves a server player's flight settings with a login handler that
 * restores them. Both calls go to GtoexFlyCommand, which holds the saved settings. Another
 * listener in this package also handles login, and nothing here sets the order between the two.
 */
package com.galberen.gtoex.event;

import com.galberen.gtoex.command.GtoexFlyCommand;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * GTOEX 玩家事件处理器
 * 处理玩家登录、退出等事件，保存和恢复飞行状态
 */
@Mod.EventBusSubscriber(modid = "gtoex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GtoexPlayerEvents {
    
    /**
     * Only the static handlers are used, so no instance is created.
     */
    private GtoexPlayerEvents() {}
    
    /**
     * 处理玩家登录事件，恢复飞行状态
     * @param event 玩家登录事件
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Client-side and other non-server entities are skipped, so restoring only runs on the
        // server.
        if (event.getEntity() instanceof ServerPlayer player) {
            // 恢复玩家的飞行状态
            GtoexFlyCommand.restoreFlySettings(player);
        }
    }
    
    /**
     * 处理玩家退出事件，保存飞行状态
     * @param event 玩家退出事件
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Saving here at logout is what gives the login handler something to restore on the next
        // join.
        if (event.getEntity() instanceof ServerPlayer player) {
            // 保存玩家的飞行状态
            GtoexFlyCommand.saveFlySettings(player);
        }
    }
}
