/*
 * Forge-bus listeners that protect server players for whom GtoexGodCommand.isInGodMode returns
 * true, and that reapply their state through restoreGodMode on login and respawn. The god-mode
 * state itself lives in GtoexGodCommand and is read here at each event. Incoming damage is stopped
 * at the hurt stage, again at the damage stage, and at the point where a player starts a melee
 * attack on such a player. Entities that are not ServerPlayer instances pass through every handler
 * untouched.
 */
package com.galberen.gtoex.event;

import com.galberen.gtoex.command.GtoexGodCommand;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * GTOEX 上帝模式事件处理器
 * 处理上帝模式下玩家的伤害、攻击和状态恢复事件
 */
@Mod.EventBusSubscriber(modid = "gtoex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GtoexGodEvents {
    
    /**
     * Only the static handlers are used, so no instance is created.
     */
    private GtoexGodEvents() {}
    
    /**
     * 处理玩家受到伤害事件
     * @param event 伤害事件
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (GtoexGodCommand.isInGodMode(player)) {
                // 在上帝模式下完全取消伤害
                event.setCanceled(true);
                // The amount is zeroed as well as cancelled, so any listener that still receives
                // the cancelled event reads no damage.
                event.setAmount(0.0f);
            }
        }
    }
    
    /**
     * 处理玩家受伤事件
     * @param event 受伤事件
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // The hurt event is fired before the damage event, so cancelling here stops the hit before
        // armor and other reductions are worked out.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (GtoexGodCommand.isInGodMode(player)) {
                // 在上帝模式下完全取消伤害
                event.setCanceled(true);
                event.setAmount(0.0f);
            }
        }
    }
    
    /**
     * 处理攻击事件，防止上帝模式下的玩家被攻击
     * @param event 攻击事件
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Only the target's state is checked; the attacker's god mode has no effect, so a god-mode
        // player can still attack others.
        if (event.getTarget() instanceof ServerPlayer targetPlayer) {
            // 取消对上帝模式下玩家的攻击
            if (GtoexGodCommand.isInGodMode(targetPlayer)) {
                event.setCanceled(true);
            }
        }
    }
    
    /**
     * 处理玩家登录事件，恢复上帝模式状态
     * @param event 登录事件
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The player being logged in is passed to restoreGodMode so any god-mode state held
            // for them is applied again.
            GtoexGodCommand.restoreGodMode(player);
        }
    }
    
    /**
     * 处理玩家重生事件，恢复上帝模式状态
     * @param event 重生事件
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Respawning gives the player a new entity, so state kept on the previous entity has
            // to be reapplied here as well.
            GtoexGodCommand.restoreGodMode(player);
        }
    }
}
