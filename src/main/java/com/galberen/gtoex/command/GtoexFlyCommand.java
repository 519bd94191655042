/*
 * Implements /gtoex fly. With no argument it toggles the player's flight permission and flying
 * state; with a speed_multiplier argument it scales the flying speed. Both paths first resolve the
 * source to a ServerPlayer and return 0 when that fails. State is kept in the player's persistent
 * data under GTOEX_MayFly, GTOEX_IsFlying and GTOEX_SpeedMultiplier. toggleFly and saveFlySettings
 * write the two flags, applySpeedSettings writes the multiplier, and restoreFlySettings reads all
 * three back onto the abilities object.
 */
package com.galberen.gtoex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GTOEX飞行命令
 * 实现玩家飞行控制功能
 */
public class GtoexFlyCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexFlyCommand.class);

    // 默认水平飞行速度
    private static final float DEFAULT_HORIZONTAL_SPEED = 1.0F;
    // 默认垂直飞行速度
    private static final float DEFAULT_VERTICAL_SPEED = 1.0F;

    /**
     * 注册飞行命令
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requirement is attached to the fly node, so it also gates the speed_multiplier child
        // beneath it. Brigadier parses the argument as a float between 0 and 10.
        dispatcher.register(Commands.m_82127_("gtoex")
                .then(Commands.m_82127_("fly")
                        .requires(source -> {
                            // A source whose m_81373_() is null is refused outright; otherwise the
                            // answer comes from m_6761_(2).
                            if (source.m_81373_() == null) {
                                return false;
                            }
                            return source.m_6761_(2);
                        })
                        .executes(GtoexFlyCommand::toggleFly)
                        .then(Commands.m_82129_("speed_multiplier", FloatArgumentType.floatArg(0, 10))
                                .executes(GtoexFlyCommand::setFlySpeed))));
    }

    /**
     * 切换飞行状态
     */
    private static int toggleFly(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = null;
        
        try {
            // m_81375_ throws for a non-player source. The catch reports the error and returns 0,
            // so the code below always has a player.
            player = source.m_81375_();
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("§c[GTOEX] 此命令只能由玩家执行！"));
            return 0;
        }

        // The new permission is the inverse of the flag persisted as GTOEX_MayFly. Both flags then
        // move together, so enabling flight also starts flying and disabling it also stops flying.
        boolean isFlying = !player.m_150110_().f_35936_;
        player.m_150110_().f_35936_ = isFlying;
        
        // 当开启飞行权限时，自动进入飞行状态
        if (isFlying) {
            player.m_150110_().f_35935_ = true;
            player.m_6885_();
            
            // 获得免疫摔落伤害的效果 (Resistance 255)
            MobEffectInstance damageResistance = new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 255, false, false);
            // Resistance at amplifier 255 for Integer.MAX_VALUE ticks, with the ambient and
            // visible flags false, is the fall-damage protection named in the messages. It lasts
            // until the toggle-off branch removes it.
            player.m_7292_(damageResistance);
            
            // 发送飞行状态变更消息
            source.m_288197_(() -> Component.m_237113_("§a[GTOEX] 飞行权限已开启！已获得免疫摔落伤害效果"), true);
            LOGGER.info("玩家 {} 开启了飞行权限", player.m_7755_().getString());
        } else {
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
            
            // 移除免疫摔落伤害的效果
            player.m_21195_(MobEffects.f_19606_);
            
            // 发送飞行状态变更消息
            source.m_288197_(() -> Component.m_237113_("§c[GTOEX] 飞行权限已关闭！免疫摔落伤害效果已移除"), true);
            LOGGER.info("玩家 {} 关闭了飞行权限", player.m_7755_().getString());
        }
        
        // 保存玩家飞行设置到 persistentData
        CompoundTag playerData = player.getPersistentData();
        // The flags are written after the abilities change, so the stored values match the new
        // state that restoreFlySettings later reads back.
        playerData.m_128379_("GTOEX_MayFly", player.m_150110_().f_35936_);
        playerData.m_128379_("GTOEX_IsFlying", player.m_150110_().f_35935_);
        
        return 1;
    }

    /**
     * 设置飞行速度
     */
    private static int setFlySpeed(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = null;
        
        try {
            player = source.m_81375_();
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("§c[GTOEX] 此命令只能由玩家执行！"));
            return 0;
        }

        float speedMultiplier = FloatArgumentType.getFloat(context, "speed_multiplier");

        // 范围验证
        if (speedMultiplier < 0.0f || speedMultiplier > 10.0f) {
            // The range is inclusive, 0 to 10, the same bounds the argument parser applies; a
            // multiplier of 0 gives a flying speed of zero.
            source.m_81352_(Component.m_237113_("§c[GTOEX] 速度倍率必须在 0.00 到 10.00 之间！"));
            return 0;
        }

        // 使用自定义速度实现方式
        applySpeedSettings(player, speedMultiplier);

        source.m_288197_(() -> Component.m_237113_(
            "§a[GTOEX] 飞行速度已设置！\n" + 
            "§e速度倍率: " + String.format("%.2f", speedMultiplier) + "x"
        ), true);

        LOGGER.info("玩家 {} 设置了飞行速度，倍率: {}", player.m_7755_().getString(), speedMultiplier);

        return 1;
    }

    /**
     * 应用速度设置
     */
    private static void applySpeedSettings(ServerPlayer player, float speedMultiplier) {
        // 保存自定义速度设置到玩家数据
        CompoundTag playerData = player.getPersistentData();
        // Only the multiplier is stored, not the resulting speed, so restoreFlySettings recomputes
        // the speed from the same 0.05 base: for example, 2.0 becomes 0.1 and 10 becomes 0.5.
        playerData.m_128350_("GTOEX_SpeedMultiplier", speedMultiplier);

        // 应用自定义速度设置
        // 使用合理的基础速度，避免无限增长
        float baseFlyingSpeed = 0.05F; // Minecraft默认飞行速度
        
        // 应用玩家能力中的飞行速度
        player.m_150110_().m_35943_(baseFlyingSpeed * speedMultiplier);
        // 注意: 不修改行走速度，保持正常行走速度

        // 立即同步到客户端
        player.m_6885_();
        // The player gets this message in addition to the feedback that setFlySpeed sends to the
        // source.
        player.m_213846_(Component.m_237113_("§e[GTOEX] 飞行速度设置已更新"));
    }

    /**
     * 恢复玩家的飞行设置
     */
    public static void restoreFlySettings(ServerPlayer player) {
        // Reads back what the other methods stored. With no saved keys, nothing changes apart from
        // the m_6885_ call at the end, and no message is sent.
        CompoundTag playerData = player.getPersistentData();
        
        boolean mayFly = false;
        boolean isFlying = false;
        
        // 恢复飞行权限和状态
        if (playerData.m_128441_("GTOEX_MayFly")) {
            mayFly = playerData.m_128471_("GTOEX_MayFly");
            player.m_150110_().f_35936_ = mayFly;
            
            // GTOEX_IsFlying is only read when GTOEX_MayFly exists; on its own it is ignored.
            if (playerData.m_128441_("GTOEX_IsFlying")) {
                isFlying = playerData.m_128471_("GTOEX_IsFlying");
                player.m_150110_().f_35935_ = isFlying;
            }
            
            // 如果恢复飞行权限，添加抗摔落效果
            if (mayFly) {
                // Reapplies the same long Resistance effect that toggleFly gives. When mayFly is
                // false, no effect is removed here.
                MobEffectInstance damageResistance = new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 255, false, false);
                player.m_7292_(damageResistance);
            }
        }
        
        // 恢复速度设置
        if (playerData.m_128441_("GTOEX_SpeedMultiplier")) {
            // Restored independently of the flight flags, so a stored multiplier takes effect even
            // without flight permission.
            float speedMultiplier = playerData.m_128457_("GTOEX_SpeedMultiplier");
            
            float baseFlyingSpeed = 0.05F; // Minecraft默认飞行速度
            
            // 应用玩家能力中的飞行速度
            player.m_150110_().m_35943_(baseFlyingSpeed * speedMultiplier);
            // 注意: 不修改行走速度，保持正常行走速度
            
            // 发送速度恢复消息
            player.m_213846_(Component.m_237113_(
                "§e[GTOEX] 飞行速度设置已恢复：\n" + 
                "§e速度倍率: " + String.format("%.2f", speedMultiplier) + "x"
            ));
        }
        
        // 立即同步到客户端
        player.m_6885_();
        
        // 发送飞行状态恢复消息
        if (mayFly) {
            // Uses the local mayFly, which stays false unless GTOEX_MayFly was present and true.
            player.m_213846_(Component.m_237113_(
                "§e[GTOEX] 飞行状态已恢复：\n" + 
                "§e飞行权限: 已开启\n" + 
                "§e当前状态: " + (isFlying ? "飞行中" : "未飞行")
            ));
        }
    }

    /**
     * 保存玩家的飞行设置
     */
    public static void saveFlySettings(ServerPlayer player) {
        // Writes the same two keys as toggleFly, taken from the current abilities; the stored
        // speed multiplier is left as it is.
        CompoundTag playerData = player.getPersistentData();
        
        // 保存飞行权限和状态
        playerData.m_128379_("GTOEX_MayFly", player.m_150110_().f_35936_);
        playerData.m_128379_("GTOEX_IsFlying", player.m_150110_().f_35935_);
    }
}
