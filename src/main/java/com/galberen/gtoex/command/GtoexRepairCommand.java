/*
 * Walks every ServerLevel the server returns from m_129785_ and passes each item entity's stack
 * through GtoexItemMigrationManager.migrateItemStack. It writes back and counts only the stacks
 * reported as changed. /gtoex repair is the single entry point and is registered under the shared
 * gtoex literal. Per-dimension counters feed running totals, each dimension with something counted
 * gets a feedback line, and the run ends with either a summary or a nothing-found message, both of
 * which are logged. migrateBlockEntityItems holds a separate rewrite of the id fields in a block
 * entity's Items list, using the same manager's needsMigration and getMigratedItemId.
 */
package com.galberen.gtoex.command;

import com.galberen.gtoex.GTOEXMOD;
import com.galberen.gtoex.migration.GtoexItemMigrationManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * GTOEX修复指令
 * 职责：
 * - 提供/gtoex repair指令，用于修复GTOEX磁盘数据
 * - 该指令会扫描所有维度中的GTOEX磁盘物品实体，将其更新为最新ID
 */
public class GtoexRepairCommand {
    /**
     * 注册修复指令
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("gtoex")
                .then(Commands.m_82127_("repair")
                        // 要求OP等级2
                        .requires(source -> source.m_6761_(2))
                        .executes(GtoexRepairCommand::repairDiskData)
                )
        );
    }
    
    /**
     * 修复GTOEX磁盘数据
     */
    private static int repairDiskData(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        // The totals span all dimensions; they start at zero and grow only by the per-dimension
        // counts added at the end of each pass.
        int totalMigratedEntities = 0;
        int totalMigratedBlockEntities = 0;
        
        // 发送开始修复消息
        source.m_288197_(() -> Component.m_237113_("开始执行GTOEX磁盘数据修复..."), true);
        // The source's name is logged, so the console and command blocks can run the repair too.
        GTOEXMOD.LOGGER.info("玩家 {} 执行了 /gtoex repair 命令", source.m_81368_());
        
        // 遍历所有维度
        for (ServerLevel level : server.m_129785_()) {
            // 计数器
            int migratedEntities = 0;
            int migratedBlockEntities = 0;
            
            // 修复实体磁盘
            for (Entity entity : level.m_8583_()) {
                // Only ItemEntity instances are examined; other entities are passed over even if
                // they hold items.
                if (entity instanceof ItemEntity itemEntity) {
                    ItemStack stack = itemEntity.m_32055_();
                    // The boolean result decides everything: only a true return leads to the stack
                    // being passed back through m_32045_ and counted, so stacks it leaves alone
                    // get no write.
                    if (GtoexItemMigrationManager.migrateItemStack(stack)) {
                        // 更新实体中的物品栈
                        itemEntity.m_32045_(stack);
                        migratedEntities++;
                    }
                }
            }
            
            // 累加总计数
            totalMigratedEntities += migratedEntities;
            totalMigratedBlockEntities += migratedBlockEntities;
            
            // 为lambda表达式创建最终变量
            final int finalMigratedEntities = migratedEntities;
            final int finalMigratedBlockEntities = migratedBlockEntities;
            // These copies exist because m_288197_ takes a lambda, which may only capture
            // effectively final locals, and the counters were changed above; the dimension key is
            // captured the same way for its m_135782_ text.
            final ResourceKey<Level> finalDimension = level.m_46472_();
            
            // 报告当前维度结果
            if (finalMigratedEntities > 0 || finalMigratedBlockEntities > 0) {
                // A dimension with nothing counted prints nothing, so a run over three dimensions
                // where only one had changes sends just one such line.
                source.m_288197_(() -> Component.m_237113_(String.format(
                        "在维度 %s 中修复了 %d 个实体磁盘和 %d 个方块实体中的磁盘",
                        finalDimension.m_135782_(), finalMigratedEntities, finalMigratedBlockEntities)), true);
            }
        }
        
        // 为lambda表达式创建最终变量
        final int finalTotalMigratedEntities = totalMigratedEntities;
        final int finalTotalMigratedBlockEntities = totalMigratedBlockEntities;
        
        // 报告总体结果
        if (finalTotalMigratedEntities > 0 || finalTotalMigratedBlockEntities > 0) {
            // The summary appears only when some total is positive; otherwise the else branch
            // sends a single message saying nothing needed repair. Both outcomes are logged.
            source.m_288197_(() -> Component.m_237113_(String.format(
                    "磁盘数据修复完成！总共修复了 %d 个实体磁盘和 %d 个方块实体中的磁盘",
                    finalTotalMigratedEntities, finalTotalMigratedBlockEntities)), true);
            GTOEXMOD.LOGGER.info("GTOEX磁盘数据修复完成，总共修复了 {} 个实体磁盘和 {} 个方块实体中的磁盘",
                    finalTotalMigratedEntities, finalTotalMigratedBlockEntities);
        } else {
            source.m_288197_(() -> Component.m_237113_("未发现需要修复的磁盘数据"), true);
            GTOEXMOD.LOGGER.info("GTOEX磁盘数据修复：未发现需要修复的磁盘数据");
        }
        
        // The result is 1 even when nothing was migrated, so the return value does not tell a run
        // that changed nothing from one that did.
        return 1;
    }
    
    /**
     * 迁移方块实体中的物品
     * 
     * @param blockEntityTag 方块实体NBT标签
     * @return 是否有物品被迁移
     */
    private static boolean migrateBlockEntityItems(CompoundTag blockEntityTag) {
        // Starts false and is only ever set to true, so a single migrated entry anywhere in the
        // list makes the result true.
        boolean migrated = false;
        
        // 检查是否有物品列表
        if (blockEntityTag.m_128425_("Items", 9)) { // 9表示列表类型
            var items = blockEntityTag.m_128437_("Items", 10); // 10表示复合标签
            
            // 遍历所有物品
            for (int i = 0; i < items.size(); i++) {
                CompoundTag itemTag = items.m_128728_(i);
                // Entries lacking an id key are left as they are.
                if (itemTag.m_128441_("id")) {
                    String itemId = itemTag.m_128461_("id");
                    if (GtoexItemMigrationManager.needsMigration(itemId)) {
                        String newItemId = GtoexItemMigrationManager.getMigratedItemId(itemId);
                        // The id from getMigratedItemId replaces the old one under the same key;
                        // id is the only field this loop writes.
                        itemTag.m_128359_("id", newItemId);
                        items.set(i, itemTag); // 更新列表中的标签
                        migrated = true;
                    }
                }
            }
        }
        
        return migrated;
    }
}
