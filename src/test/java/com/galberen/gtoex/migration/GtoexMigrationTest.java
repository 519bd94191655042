/*
 * Checks that disks whose stack tag carries an old id string are rewritten to the current ids,
 * both by the repair command and at server start. Stacks are dropped as item entities in the
 * overworld with the id written into their tag. Only the two old gtoex ids are mapped, and an id
 * in another namespace is left as it is. The second test also calls the static mapping lookups
 * directly.
 */
package com.galberen.gtoex.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Old gtoex: ids on item entities migrated by /gtoex repair and at server start. */
class GtoexMigrationTest {
    @AfterEach
    void reset() {
        TestGame.resetConfig();
    }

    private static ItemEntity drop(MinecraftServer server, String id) {
        ItemStack stack = TestGame.stack("gtoex:void_of_all_resonance", 1);
        // The id goes into the stack's own tag, and id() reads it back from that same tag.
        stack.m_41784_().m_128359_("id", id);
        ItemEntity entity = new ItemEntity(server.overworld(), 0, 64, 0, stack);
        server.overworld().m_7967_(entity);
        return entity;
    }

    private static String id(ItemEntity entity) {
        return entity.m_32055_().m_41783_().m_128461_("id");
    }

    @Test
    void repairMigratesOldIdsOnItemEntitiesAndReportsCounts() {
        MinecraftServer server = TestGame.startServer("repair", false);
        ItemEntity voracious = drop(server, "gtoex:voracious_disk");
        ItemEntity infinite = drop(server, "gtoex:infinite_disk");
        // Same path under another namespace, which must not be changed.
        ItemEntity other = drop(server, "minecraft:voracious_disk");
        ServerPlayer player = TestGame.login(server, "Alex", 2);
        assertEquals(1, TestGame.run(server, player, "gtoex repair"));
        assertEquals("gtoex:void_of_all_resonance", id(voracious));
        assertEquals("gtoex:void_of_infinite_resonance", id(infinite));
        assertEquals("minecraft:voracious_disk", id(other));
        String chat = TestGame.chat(player);
        // Two entities fixed in the overworld and none in block entities; the totals line repeats
        // the 2.
        assertTrue(chat.contains("在维度 minecraft:overworld 中修复了 2 个实体磁盘和 0 个方块实体中的磁盘"), chat);
        assertTrue(chat.contains("总共修复了 2 个实体磁盘和 0 个方块实体中的磁盘"), chat);
        // A second run finds nothing left, so the output ends with the start line followed
        // directly by the nothing-to-fix line.
        assertEquals(1, TestGame.run(server, player, "gtoex repair"));
        assertTrue(TestGame.chat(player).endsWith("开始执行GTOEX磁盘数据修复...\n未发现需要修复的磁盘数据"), TestGame.chat(player));
        ItemEntity late = drop(server, "gtoex:infinite_disk");
        // The console can also run repair, and it fixes an entity dropped after the earlier runs.
        assertEquals(1, server.runCommand(server.createCommandSourceStack(), "gtoex repair"));
        assertEquals("gtoex:void_of_infinite_resonance", id(late));
        server.stop();
    }

    @Test
    void serverStartMigratesOldIdsAndMappingAnswers() {
        TestGame.resetConfig();
        // Automatic backup is off, so starting this server does not launch the backup thread.
        Config.backupEnabled = false;
        Path world = Path.of("worlds", "migrate");
        TestGame.deleteTree(world);
        // Built directly rather than through startServer, so the entities exist before start runs
        // the migration.
        MinecraftServer server = new MinecraftServer(world, "migrate");
        ItemEntity voracious = drop(server, "gtoex:voracious_disk");
        ItemEntity infinite = drop(server, "gtoex:infinite_disk");
        server.start();
        server.stop();
        assertEquals("gtoex:void_of_all_resonance", id(voracious));
        assertEquals("gtoex:void_of_infinite_resonance", id(infinite));
        assertTrue(GtoexItemMigrationManager.needsMigration("gtoex:infinite_disk"));
        assertFalse(GtoexItemMigrationManager.needsMigration("gtoex:void_of_all_resonance"));
        assertFalse(GtoexItemMigrationManager.needsMigration("minecraft:voracious_disk"));
        assertEquals("gtoex:void_of_all_resonance", GtoexItemMigrationManager.getMigratedItemId("gtoex:voracious_disk"));
        // An unmapped id comes back unchanged, whatever its namespace.
        assertEquals("minecraft:infinite_disk", GtoexItemMigrationManager.getMigratedItemId("minecraft:infinite_disk"));
        assertEquals("gtoex:other_disk", GtoexItemMigrationManager.getMigratedItemId("gtoex:other_disk"));
    }
}
