/*
 * Keeps a per-player god-mode flag as a boolean under the GTOEX_GodMode key of the player's Forge
 * persistent data, and offers /gtoex god to flip it. The command tree sends a bare /gtoex god to
 * toggleGodModeSelf and /gtoex god <playerName> to toggleGodModeOther. Both read the current flag
 * through isInGodMode, write its negation through setGodMode, then send feedback and log a
 * timestamped line. isInGodMode, setGodMode and restoreGodMode are public and touch only that key,
 * so other code holding a ServerPlayer sees the same stored state.
 */
package com.galberen.gtoex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GTOEX God模式指令
 * 职责：
 * - 提供/gtoex god指令，让玩家开启/关闭不受伤害的模式
 * - 支持自己使用 /gtoex god
 * - 支持为其他玩家开启 /gtoex god <玩家名>
 * - 操作记录到控制台
 */
public class GtoexGodCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexGodCommand.class);
    /**
     * Built once and reused for every log line because DateTimeFormatter is immutable; the pattern
     * gives 24-hour time to the second.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 注册God模式指令
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier merges a literal registered again under the same name into the existing node,
        // so this god branch and the other gtoex subcommands end up sharing one gtoex root.
        dispatcher.register(Commands.m_82127_("gtoex")
                .then(Commands.m_82127_("god")
                        .requires(source -> {
                            // The console and command blocks pass too: without a player they are
                            // told so by the self toggle, and may name a player. The playerName
                            // child sits under this node, so using it needs level 2 and its own
                            // level 3.
                            return source.m_6761_(2);
                        })
                        .executes(GtoexGodCommand::toggleGodModeSelf)
                        .then(Commands.m_82129_("playerName", StringArgumentType.string())
                                .requires(source -> source.m_6761_(3)) // 为他人开启需要OP等级3
                                .executes(GtoexGodCommand::toggleGodModeOther)
                        )
                )
        );
    }

    /**
     * 切换自己的God模式
     */
    private static int toggleGodModeSelf(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = null;
        try {
            // If m_81375_ throws CommandSyntaxException, the catch sends an error and returns 0,
            // so the command counts as having done nothing and no flag is touched.
            player = source.m_81375_();
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("§c[GTOEX] 此命令只能由玩家执行！"));
            return 0;
        }

        // 切换God模式状态
        boolean isGodMode = !isInGodMode(player);
        // Negating the value just read is the whole toggle: a player with no GTOEX_GodMode key
        // reads as false in isInGodMode, so the first use writes true and the next one writes
        // false.
        setGodMode(player, isGodMode);

        // 提供反馈
        if (isGodMode) {
            source.m_288197_(() -> Component.m_237113_("§a[GTOEX] 你获得了神的庇佑"), true);
            LOGGER.info("[{}] 玩家 {} 开启了God模式",
                    getCurrentTimestamp(),
                    player.m_7755_().getString());
        } else {
            source.m_288197_(() -> Component.m_237113_("§c[GTOEX] 神不再降下福音"), true);
            LOGGER.info("[{}] 玩家 {} 关闭了God模式",
                    getCurrentTimestamp(),
                    player.m_7755_().getString());
        }

        // Brigadier takes this int as the command result; 1 marks that one toggle happened.
        return 1;
    }

    /**
     * 切换其他玩家的God模式
     */
    private static int toggleGodModeOther(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String playerName = StringArgumentType.getString(context, "playerName");

        // 查找目标玩家
        ServerPlayer targetPlayer = null;
        // Scans the player list in order and keeps the first player whose name string equals
        // playerName exactly; the match is case-sensitive, so "steve" will not find "Steve".
        // StringArgumentType.string() lets a name with spaces be given in quotes.
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            if (player.m_7755_().getString().equals(playerName)) {
                targetPlayer = player;
                break;
            }
        }

        // Lambdas passed to m_288197_ may only capture effectively final locals, and targetPlayer
        // is reassigned inside the loop, so this copy exists for them.
        final ServerPlayer finalTargetPlayer = targetPlayer;

        // A name not found in the list ends here with an error and result 0, before any flag is
        // changed.
        if (targetPlayer == null) {
            source.m_81352_(Component.m_237113_("§c[GTOEX] 未找到玩家: " + playerName));
            return 0;
        }

        // 切换God模式状态
        boolean isGodMode = !isInGodMode(targetPlayer);
        // Same toggle as the self path, applied to the named player; naming yourself works too,
        // and you then get both the source feedback and the direct message.
        setGodMode(targetPlayer, isGodMode);

        // 获取执行者信息
        String operatorName = source.m_81373_() != null ? source.m_81373_().m_7755_().getString() : "控制台";

        // 提供反馈
        if (isGodMode) {
            source.m_288197_(() -> Component.m_237113_("§a[GTOEX] 已为玩家 " + finalTargetPlayer.m_7755_().getString() + " 降下神的庇佑！"), true);
            // The target is also told directly through m_213846_, because the source feedback goes
            // to whoever ran the command.
            targetPlayer.m_213846_(Component.m_237113_("§a[GTOEX] 你获得了神的庇佑"));
            // The operator name comes from m_81373_ when that is non-null and otherwise falls back
            // to the fixed console label, so runs without an entity still log a complete line.
            LOGGER.info("[{}] 操作员 {} 为玩家 {} 开启了God模式",
                    getCurrentTimestamp(),
                    operatorName,
                    targetPlayer.m_7755_().getString());
        } else {
            source.m_288197_(() -> Component.m_237113_("§c[GTOEX] " + finalTargetPlayer.m_7755_().getString() + " 不再受到神的庇佑！"), true);
            targetPlayer.m_213846_(Component.m_237113_("§c[GTOEX] 神不再降下福音"));
            LOGGER.info("[{}] 操作员 {} 为玩家 {} 关闭了God模式",
                    getCurrentTimestamp(),
                    operatorName,
                    targetPlayer.m_7755_().getString());
        }

        return 1;
    }

    /**
     * 检查玩家是否处于God模式
     */
    public static boolean isInGodMode(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData();
        // Both checks on GTOEX_GodMode, m_128441_ and m_128471_, must pass, so a missing key
        // counts as off rather than failing.
        return playerData.m_128441_("GTOEX_GodMode") && playerData.m_128471_("GTOEX_GodMode");
    }

    /**
     * 设置玩家的God模式状态
     */
    public static void setGodMode(ServerPlayer player, boolean isGodMode) {
        CompoundTag playerData = player.getPersistentData();
        // Writes the flag unconditionally and never removes the key, so after a first toggle the
        // key stays present holding true or false.
        playerData.m_128379_("GTOEX_GodMode", isGodMode);
    }

    /**
     * 恢复玩家的God模式状态
     */
    public static void restoreGodMode(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData();
        // Only reads the stored flag and never writes it, so no state changes. A player whose flag
        // is on gets the reminder and a log line; anyone else gets nothing.
        if (playerData.m_128441_("GTOEX_GodMode") && playerData.m_128471_("GTOEX_GodMode")) {
            player.m_213846_(Component.m_237113_("§e[GTOEX] 神仍旧注视着忠实的信徒"));
            LOGGER.info("[{}] 玩家 {} 恢复了God模式状态",
                    getCurrentTimestamp(),
                    player.m_7755_().getString());
        }
    }

    /**
     * 获取当前格式化时间戳
     */
    private static String getCurrentTimestamp() {
        // LocalDateTime.now() uses the system default time zone, so the log stamps follow the
        // server machine's clock and zone.
        return LocalDateTime.now().format(DATE_TIME_FORMATTER);
    }
}
