/*
 * Exposes three world maintenance actions, each reachable by two command paths. /gtoex worldfix
 * and /gtoex fix world run a full validate, repair and save pass, and both accept validate and
 * save as further words. Every handler announces the start, logs who ran it, hands the work to
 * CompletableFuture.runAsync and returns 1 at once, so the command result says only that the task
 * was started. Inside each task the work goes through the GtoexWorldDataValidator.getInstance()
 * singleton, and progress goes back to the same CommandSourceStack. Any exception is caught,
 * logged with its stack trace and reported as an error message.
 */
package com.galberen.gtoex.command;

import com.galberen.gtoex.world.GtoexWorldDataValidator;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GTOEX世界修复指令
 * 职责：
 * - 提供/gtoex fix world指令，用于修复和恢复被损坏的世界区块
 * - 确保世界数据的完整性和一致性
 */
public class GtoexWorldFixCommand {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexWorldFixCommand.class);
    
    /**
     * 注册世界修复指令
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // 注册 /gtoex worldfix 指令
        dispatcher.register(Commands.m_82127_("gtoex")
                .then(Commands.m_82127_("worldfix")
                        .requires(source -> {
                            // 如果是控制台或命令方块，允许执行
                            if (source.m_81373_() == null) {
                                // A source whose m_81373_ is null passes without the m_6761_(2)
                                // check, and any other source must pass that check. Because the
                                // gate sits on the worldfix node, it also guards validate and
                                // save, which are its children.
                                return true;
                            }
                            // 否则检查是否有管理员权限
                            return source.m_6761_(2);
                        })
                        .executes(GtoexWorldFixCommand::fixWorld)
                        .then(Commands.m_82127_("validate")
                                .executes(GtoexWorldFixCommand::validateWorld)
                        )
                        .then(Commands.m_82127_("save")
                                .executes(GtoexWorldFixCommand::forceSaveWorld)
                        )
                )
        );
        
        // 同时注册 /gtoex fix world 指令
        dispatcher.register(Commands.m_82127_("gtoex")
                .then(Commands.m_82127_("fix")
                        .requires(source -> {
                            // 如果是控制台或命令方块，允许执行
                            if (source.m_81373_() == null) {
                                // The gtoex literal is registered a second time here, and
                                // Brigadier merges it into the existing node. This gate sits on
                                // fix, so it covers fix world and both of its subcommands. fix has
                                // no executes of its own, so a bare /gtoex fix is an incomplete
                                // command.
                                return true;
                            }
                            // 否则检查是否有管理员权限
                            return source.m_6761_(2);
                        })
                        .then(Commands.m_82127_("world")
                                .executes(GtoexWorldFixCommand::fixWorld)
                                .then(Commands.m_82127_("validate")
                                        .executes(GtoexWorldFixCommand::validateWorld)
                                )
                                .then(Commands.m_82127_("save")
                                        .executes(GtoexWorldFixCommand::forceSaveWorld)
                                )
                        )
                )
        );
    }
    
    /**
     * 修复世界数据
     */
    private static int fixWorld(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        
        source.m_288197_(() -> Component.m_237113_("§e[GTOEX] 开始执行世界修复操作..."), true);
        LOGGER.info("玩家 {} 执行世界修复命令", source.m_81368_());
        
        // 异步执行修复操作
        CompletableFuture.runAsync(() -> {
            // runAsync without an executor runs on the common ForkJoinPool, so fixWorld returns
            // without waiting for this body and the server thread is not held up.
            try {
                source.m_288197_(() -> Component.m_237113_("§e[GTOEX] 正在验证世界数据完整性..."), false);
                
                GtoexWorldDataValidator validator = GtoexWorldDataValidator.getInstance();
                // Validation comes first and its result drives the branch: only an invalid result
                // leads to repairWorldData, which is given that same result object.
                GtoexWorldDataValidator.WorldValidationResult validationResult = validator.validateWorldData(server);
                
                if (validationResult.isValid()) {
                    source.m_288197_(() -> Component.m_237113_("§a[GTOEX] 世界数据验证通过，未发现损坏的区块"), false);
                } else {
                    // The count shown is the size of getCorruptedChunks(); a list of two entries
                    // reports 2.
                    source.m_288197_(() -> Component.m_237113_("§e[GTOEX] 发现 " + validationResult.getCorruptedChunks().size() + " 个损坏的区块文件"), false);
                    source.m_288197_(() -> Component.m_237113_("§e[GTOEX] 正在尝试修复损坏的区块..."), false);
                    
                    // A false return is reported as a partial failure, but the pass still goes on
                    // to the save step.
                    boolean fixed = validator.repairWorldData(server, validationResult);
                    
                    if (fixed) {
                        source.m_288197_(() -> Component.m_237113_("§a[GTOEX] 区块修复完成"), false);
                    } else {
                        source.m_288197_(() -> Component.m_237113_("§c[GTOEX] 部分区块修复失败，可能需要手动处理"), false);
                    }
                }
                
                // 确保世界数据被正确保存
                source.m_288197_(() -> Component.m_237113_("§e[GTOEX] 正在保存世界数据..."), false);
                // Saving runs on both branches, even when validation found nothing, so a completed
                // fix always ends with forceSaveWorlds.
                validator.forceSaveWorlds(server);
                
                source.m_288197_(() -> Component.m_237113_("§a[GTOEX] 世界修复操作完成！"), true);
                LOGGER.info("世界修复操作执行成功");
                
            } catch (Exception e) {
                // Any exception from validation, repair or saving ends the task here, and the
                // steps after the failing one are skipped, including the save.
                LOGGER.error("执行世界修复操作失败", e);
                source.m_81352_(Component.m_237113_("§c[GTOEX] 世界修复操作失败，请查看服务器日志！"));
            }
        });
        
        return 1;
    }
    
    /**
     * 验证世界数据
     */
    private static int validateWorld(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        
        source.m_288197_(() -> Component.m_237113_("§e[GTOEX] 开始执行世界验证操作..."), true);
        LOGGER.info("玩家 {} 执行世界验证命令", source.m_81368_());
        
        // 异步执行验证操作
        CompletableFuture.runAsync(() -> {
            try {
                // Unlike fixWorld, this path never repairs or saves; it only reports what
                // validation found.
                GtoexWorldDataValidator validator = GtoexWorldDataValidator.getInstance();
                GtoexWorldDataValidator.WorldValidationResult validationResult = validator.validateWorldData(server);
                
                if (validationResult.isValid()) {
                    source.m_288197_(() -> Component.m_237113_("§a[GTOEX] 世界数据验证通过，未发现损坏的区块"), true);
                } else {
                    source.m_288197_(() -> Component.m_237113_("§c[GTOEX] 发现 " + validationResult.getCorruptedChunks().size() + " 个损坏的区块文件"), true);
                    
                    // 输出损坏区块的详细信息
                    for (GtoexWorldDataValidator.CorruptedChunkInfo chunkInfo : validationResult.getCorruptedChunks()) {
                        // Each corrupted chunk gets its own line with dimension, file name and
                        // reason. chunkInfo is a fresh variable on each iteration, so each lambda
                        // captures its own entry.
                        source.m_288197_(() -> Component.m_237113_("§e[GTOEX] 维度: " + chunkInfo.getDimensionName() + 
                                ", 区块文件: " + chunkInfo.getChunkFileName() + 
                                ", 原因: " + chunkInfo.getCorruptionReason()), false);
                    }
                    
                    // The suggestion names /gtoex fix world, and /gtoex worldfix runs the same
                    // handler.
                    source.m_288197_(() -> Component.m_237113_("§e[GTOEX] 建议执行 /gtoex fix world 命令进行修复"), true);
                }
                
                // The log records the list size on both branches, so a passing check also logs a
                // count.
                LOGGER.info("世界验证操作执行成功，发现 {} 个损坏的区块", validationResult.getCorruptedChunks().size());
                
            } catch (Exception e) {
                LOGGER.error("执行世界验证操作失败", e);
                source.m_81352_(Component.m_237113_("§c[GTOEX] 世界验证操作失败，请查看服务器日志！"));
            }
        });
        
        return 1;
    }
    
    /**
     * 强制保存世界数据
     */
    private static int forceSaveWorld(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        
        source.m_288197_(() -> Component.m_237113_("§e[GTOEX] 开始执行强制世界保存操作..."), true);
        LOGGER.info("玩家 {} 执行强制世界保存命令", source.m_81368_());
        
        // 异步执行保存操作
        CompletableFuture.runAsync(() -> {
            try {
                GtoexWorldDataValidator validator = GtoexWorldDataValidator.getInstance();
                // The save path skips validation entirely and only calls forceSaveWorlds.
                validator.forceSaveWorlds(server);
                
                source.m_288197_(() -> Component.m_237113_("§a[GTOEX] 强制世界保存操作完成！"), true);
                LOGGER.info("强制世界保存操作执行成功");
                
            } catch (Exception e) {
                // A failed save is logged with its stack trace and reported to the source as an
                // error, and no success message is sent.
                LOGGER.error("执行强制世界保存操作失败", e);
                source.m_81352_(Component.m_237113_("§c[GTOEX] 强制世界保存操作失败，请查看服务器日志！"));
            }
        });
        
        return 1;
    }
}
