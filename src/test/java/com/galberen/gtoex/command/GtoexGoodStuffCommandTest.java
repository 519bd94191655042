/*
 * Drives the add, delete and move subcommands, which act on the disk in the player's main hand
 * using whatever the off hand holds. Each test gets a new server, a level 1 player holding a fresh
 * gtoex:void_of_infinite_resonance disk, and snapshots of the good-stuff tag lists. Those lists
 * are written back after the test, together with the config, so the shared static state does not
 * carry over between tests. Results are read by wrapping a disk stack in a new counted-cell data
 * view. A refusal must return 0, keep the same off-hand stack object and end the chat with a given
 * message.
 */
package com.galberen.gtoex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;
import com.galberen.gtoex.ae2.GtoexCountedCellData;
import com.galberen.gtoex.ae2.GtoexDiskItem;
import com.galberen.gtoex.ae2.GtoexGoodStuffTags;

import java.math.BigInteger;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /gtoex add, delete and move on the disks in the player's hands. */
class GtoexGoodStuffCommandTest {
    /**
     * AE fluid key for water, the fluid that a water bucket contributes.
     */
    private static final AEFluidKey WATER = AEFluidKey.of(Fluids.f_76193_);
    private AEItemKey diamond;
    private MinecraftServer server;
    private List<ResourceLocation> items;
    private List<ResourceLocation> fluids;
    private ServerPlayer player;
    private ItemStack disk;

    @BeforeEach
    void start() {
        server = TestGame.startServer("goodstuff", false);
        // Snapshots taken before add or delete change the lists, restored in stop.
        items = GtoexGoodStuffTags.getItemTagIds();
        fluids = GtoexGoodStuffTags.getFluidTagIds();
        player = TestGame.login(server, "Alex", 1);
        diamond = AEItemKey.of(TestGame.stack("minecraft:diamond", 1));
        disk = TestGame.stack("gtoex:void_of_infinite_resonance", 1);
        player.m_21008_(InteractionHand.MAIN_HAND, disk);
    }

    @AfterEach
    void stop() {
        server.stop();
        GtoexGoodStuffTags.updateFromConfig(items, fluids);
        TestGame.resetConfig();
    }

    /**
     * Puts a new stack of the given item and count into the off hand before running the command.
     */
    private int run(String command, String offHandId, int count) {
        player.m_21008_(InteractionHand.OFF_HAND, TestGame.stack(offHandId, count));
        return TestGame.run(server, player, command);
    }

    private void refused(ServerPlayer who, String command, String message) {
        ItemStack off = who.m_21206_();
        assertEquals(0, TestGame.run(server, who, command));
        // assertSame checks identity, so a refused command must not replace the off-hand stack
        // object.
        assertSame(off, who.m_21206_());
        List<?> messages = who.getMessages();
        // Only the last chat message is compared, so the refusal reason has to be the final line
        // sent.
        assertTrue(messages.get(messages.size() - 1).toString().contains(message), TestGame.chat(who));
    }

    private GtoexCountedCellData data(ItemStack stack) {
        // Built fresh on each call, after the command under test has run, with null as the second
        // argument.
        return new GtoexCountedCellData(stack, null);
    }

    @Test
    void addStoresOffHandItemAndWaterAsExclusive() {
        assertEquals(1, run("gtoex add", "minecraft:diamond", 5));
        // All five diamonds leave the off hand, yet the count read back below is one.
        assertTrue(player.m_21206_().m_41619_());
        assertEquals(1, run("gtoex add", "minecraft:water_bucket", 1));
        // For the fluid container the off hand still ends with a single item of the checked type,
        // while 1000 units of water are recorded on the disk.
        assertSame(Items.f_42446_, player.m_21206_().m_41720_());
        assertEquals(1, player.m_21206_().m_41613_());
        GtoexCountedCellData data = data(disk);
        assertEquals(BigInteger.ONE, data.getActualCount(diamond));
        assertEquals(BigInteger.valueOf(1000), data.getActualCount(WATER));
        assertTrue(data.isExclusiveAdd(diamond) && data.isExclusiveAdd(WATER));
        // Adding also puts the item into the shared good-stuff tag list.
        assertTrue(GtoexGoodStuffTags.isGoodStuff(diamond));
    }

    @Test
    void addRefusedInModeOneWithoutDiskOrOffHandAndWithoutPermission() {
        player.m_21008_(InteractionHand.OFF_HAND, TestGame.stack("minecraft:stone", 1));
        // Mode 1 refuses add; the later checks go back to mode 3, the default according to the
        // config load test.
        Config.goodStuffMode = 1;
        refused(player, "gtoex add", "真无限模式下无法使用此命令");
        Config.goodStuffMode = 3;
        // Any disk other than the expected one in the main hand is refused with its own message.
        player.m_21008_(InteractionHand.MAIN_HAND, TestGame.stack("gtoex:void_of_all_resonance", 1));
        refused(player, "gtoex add", "请主手持无限共鸣之虚空");
        player.m_21008_(InteractionHand.MAIN_HAND, disk);
        Config.addCommandEnabled = false;
        // With the add command disabled, with all commands disabled, or at permission level 0, the
        // failure comes from command parsing rather than from a message of the command itself.
        refused(player, "gtoex add", "Incorrect argument");
        Config.addCommandEnabled = true;
        Config.commandsEnabled = false;
        refused(player, "gtoex add", "Incorrect argument");
        Config.commandsEnabled = true;
        ServerPlayer guest = TestGame.login(server, "Guest", 0);
        guest.m_21008_(InteractionHand.MAIN_HAND, disk);
        guest.m_21008_(InteractionHand.OFF_HAND, TestGame.stack("minecraft:stone", 1));
        refused(guest, "gtoex add", "Incorrect argument");
        // With the off hand cleared, the refusal comes from the off-hand check rather than the
        // disk check.
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        refused(player, "gtoex add", "请副手持需要添加的物品或流体容器");
        // None of the refused attempts stored anything on the disk.
        assertTrue(data(disk).isEmpty());
    }

    @Test
    void deleteRemovesExclusiveFlagAndListEntryOnlyOfWhatAddAdded() {
        // Runs under mode 4, a value the validation test accepts since only 0 and 5 fail there.
        Config.goodStuffMode = 4;
        run("gtoex add", "minecraft:diamond", 5);
        run("gtoex add", "minecraft:water_bucket", 1);
        // Delete reads the same off-hand input as add and undoes both the exclusive flag and the
        // tag entry.
        assertEquals(1, run("gtoex delete", "minecraft:diamond", 5));
        assertEquals(1, run("gtoex delete", "minecraft:water_bucket", 1));
        assertFalse(data(disk).isExclusiveAdd(diamond) || data(disk).isExclusiveAdd(WATER));
        assertFalse(GtoexGoodStuffTags.isGoodStuff(diamond) || GtoexGoodStuffTags.isGoodStuff(WATER));
        KeyCounter listed = new KeyCounter();
        StorageCells.getCellInventory(disk, null).getAvailableStacks(listed);
        // The disk still lists the diamond with a count of 1, so delete clears the flag and the
        // tag entry but keeps the stored entry.
        assertEquals(1, listed.get(diamond));
        player.m_21008_(InteractionHand.OFF_HAND, TestGame.stack("minecraft:stone", 1));
        // Stone was never added, so delete refuses it as not added through the exclusive path.
        refused(player, "gtoex delete", "该物品不是通过专属添加方式添加的");
    }

    @Test
    void moveEmptiesVoraciousDiskIntoMainDiskAndReportsTotals() {
        ItemStack voracious = TestGame.stack("gtoex:void_of_all_resonance", 1);
        // Fills the all-resonance disk through its AE2 storage cell; persist writes the inserted
        // amounts back into the stack before the command reads it.
        StorageCell cell = StorageCells.getCellInventory(voracious, null);
        cell.insert(AEItemKey.of(TestGame.stack("minecraft:iron_ingot", 1)), 64, Actionable.MODULATE, IActionSource.empty());
        cell.insert(WATER, 1000, Actionable.MODULATE, IActionSource.empty());
        cell.persist();
        player.m_21008_(InteractionHand.OFF_HAND, voracious);
        assertEquals(1, TestGame.run(server, player, "gtoex move"));
        assertTrue(data(voracious).isEmpty());
        GtoexCountedCellData main = data(disk);
        assertEquals(BigInteger.valueOf(64), main.getActualCount(AEItemKey.of(TestGame.stack("minecraft:iron_ingot", 1))));
        assertEquals(BigInteger.valueOf(1000), main.getActualCount(WATER));
        // Totals worked through: one item kind and one fluid kind, 64 + 1000 = 1064 units.
        assertTrue(TestGame.chat(player).contains("1 种物品和 1 种流体（总计 1064 单位）"), TestGame.chat(player));
    }

    @Test
    void moveRefusedInDeleteModeAndForEmptyVoraciousDisk() {
        ItemStack voracious = TestGame.stack("gtoex:void_of_all_resonance", 1);
        StorageCell cell = StorageCells.getCellInventory(voracious, null);
        player.m_21008_(InteractionHand.OFF_HAND, voracious);
        // Checked before anything is inserted, so the empty off-hand disk is refused first.
        refused(player, "gtoex move", "副手持有的吞噬盘内没有存储任何物品或流体");
        cell.insert(WATER, 1000, Actionable.MODULATE, IActionSource.empty());
        cell.persist();
        // Putting the main disk into delete mode blocks move, even though the off-hand disk now
        // holds water.
        GtoexDiskItem.setDeleteMode(disk, true);
        refused(player, "gtoex move", "处于删除模式，无法执行移动操作");
        // The refused move left both disks unchanged: the water is still on the off-hand disk and
        // the main disk is empty.
        assertEquals(BigInteger.valueOf(1000), data(voracious).getActualCount(WATER));
        assertTrue(data(disk).isEmpty());
    }
}
