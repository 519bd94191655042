/*
 * Rewrites old "gtoex:" item ids to new ones, using a fixed map from old path to new path. When
 * the server starts, it walks each level's entities and passes the stack of every item entity to
 * migrateItemStack. That method edits the string under "id" inside the stack's own NBT tag in
 * place, so the stack's item itself is not changed. Each level logs a count only when something
 * changed. The same prefix-strip, lookup and re-prefix steps are repeated for inventory lists in
 * block-entity tags and for plain strings in needsMigration and getMigratedItemId.
 */
package com.galberen.gtoex.migration;

import com.galberen.gtoex.GTOEXMOD;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "gtoex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GtoexItemMigrationManager {
    // 物品ID映射表：旧ID -> 新ID
    private static final Map<String, String> ITEM_ID_MAPPINGS = new HashMap<>();
    
    static {
        // 添加物品ID映射
        ITEM_ID_MAPPINGS.put("voracious_disk", "void_of_all_resonance");
        ITEM_ID_MAPPINGS.put("infinite_disk", "void_of_infinite_resonance");
    }
    
    /**
     * 在服务器启动时执行物品ID迁移
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        
        GTOEXMOD.LOGGER.info("开始执行GTOEX物品ID迁移...");
        
        // 遍历所有维度
        for (ServerLevel level : server.m_129785_()) {
            // Each level is handled on its own, so its counts and log line cover only that level.
            migrateLevelItems(level);
        }
        
        GTOEXMOD.LOGGER.info("GTOEX物品ID迁移完成");
    }
    
    /**
     * 迁移指定维度中的物品ID
     */
    private static void migrateLevelItems(ServerLevel level) {
        int migratedEntities = 0;
        int migratedBlockEntities = 0;
        
        // 迁移实体中的物品
        for (Entity entity : level.m_8583_()) {
            // Only item entities are checked. Item stacks held by any other kind of entity are not
            // touched.
            if (entity instanceof ItemEntity itemEntity) {
                ItemStack stack = itemEntity.m_32055_();
                if (migrateItemStack(stack)) {
                    // The same stack that migrateItemStack changed in place is handed back to the
                    // entity before it is counted.
                    itemEntity.m_32045_(stack);
                    migratedEntities++;
                }
            }
        }
        
        if (migratedEntities > 0 || migratedBlockEntities > 0) {
            GTOEXMOD.LOGGER.info("在维度 {} 中迁移了 {} 个实体物品和 {} 个方块实体中的物品", 
                    level.m_46472_().m_135782_(), migratedEntities, migratedBlockEntities);
        }
    }
    
    /**
     * 迁移ItemStack中的物品ID
     * @param stack 要迁移的ItemStack
     * @return 如果进行了迁移则返回true
     */
    public static boolean migrateItemStack(ItemStack stack) {
        // 获取物品的NBT数据
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag has nothing to rewrite, so it is reported as not migrated.
        if (tag == null) {
            return false;
        }
        
        // 检查是否有直接的物品ID旧值
        String itemId = tag.m_128461_("id");
        // For example, an id of "gtoex:infinite_disk" passes this check, giving the path
        // "infinite_disk", and the id is rewritten to "gtoex:void_of_infinite_resonance". Ids in
        // any other namespace return false.
        if (!itemId.startsWith("gtoex:")) {
            return false;
        }
        
        // 提取物品路径
        String path = itemId.substring("gtoex:".length());
        
        // 检查映射表
        if (ITEM_ID_MAPPINGS.containsKey(path)) {
            // 获取新物品ID
            String newPath = ITEM_ID_MAPPINGS.get(path);
            String newItemId = "gtoex:" + newPath;
            
            // 更新NBT中的物品ID
            tag.m_128359_("id", newItemId);
            
            // Logged at debug level, so single rewrites do not show in the info log.
            GTOEXMOD.LOGGER.debug("迁移物品ID: {} -> {}", itemId, newItemId);
            return true;
        }
        
        return false;
    }
    
    /**
     * 迁移块实体中的物品
     * @param blockEntityTag 块实体的NBT数据
     * @return 如果进行了迁移则返回true
     */
    private static boolean migrateBlockEntityItems(CompoundTag blockEntityTag) {
        boolean migrated = false;
        
        // 检查是否有物品槽位数据
        if (blockEntityTag.m_128425_("Items", 9)) {
            // This runs only when "Items" is present with type 9, the NBT list type. Each entry is
            // then read as a compound.
            ListTag items = blockEntityTag.m_128437_("Items", 10); // 10 = CompoundTag
            for (int i = 0; i < items.size(); i++) {
                CompoundTag itemTag = items.m_128728_(i);
                // Entries without an "id" key are skipped. The rest go through the same prefix and
                // mapping check as migrateItemStack. The result is true if at least one entry was
                // rewritten.
                if (itemTag.m_128441_("id")) {
                    String itemId = itemTag.m_128461_("id");
                    if (itemId.startsWith("gtoex:")) {
                        String path = itemId.substring("gtoex:".length());
                        if (ITEM_ID_MAPPINGS.containsKey(path)) {
                            String newPath = ITEM_ID_MAPPINGS.get(path);
                            String newItemId = "gtoex:" + newPath;
                            itemTag.m_128359_("id", newItemId);
                            items.set(i, itemTag);
                            migrated = true;
                        }
                    }
                }
            }
        }
        
        return migrated;
    }
    
    /**
     * 检查物品ID是否需要迁移
     * @param itemId 物品ID
     * @return 如果需要迁移则返回true
     */
    public static boolean needsMigration(String itemId) {
        // Uses the same test as getMigratedItemId. With the current map, that method returns a
        // changed id exactly when this returns true.
        if (!itemId.startsWith("gtoex:")) {
            return false;
        }
        
        String path = itemId.substring("gtoex:".length());
        return ITEM_ID_MAPPINGS.containsKey(path);
    }
    
    /**
     * 获取物品的新ID
     * @param oldItemId 旧物品ID
     * @return 新物品ID，如果不需要迁移则返回原ID
     */
    public static String getMigratedItemId(String oldItemId) {
        // For example, "gtoex:voracious_disk" becomes "gtoex:void_of_all_resonance", while
        // "gtoex:unknown" and "minecraft:stone" come back unchanged.
        if (!oldItemId.startsWith("gtoex:")) {
            return oldItemId;
        }
        
        String path = oldItemId.substring("gtoex:".length());
        if (ITEM_ID_MAPPINGS.containsKey(path)) {
            return "gtoex:" + ITEM_ID_MAPPINGS.get(path);
        }
        
        return oldItemId;
    }
}
