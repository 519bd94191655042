/*
 * Exercises the disk items as held items on a client-side and a server-side level. A sneaking
 * main-hand use of the infinite-resonance disk flips a delete flag kept on the stack and, on the
 * client only, sends an action-bar message. The off hand, not sneaking, modes 1 and 4, and the
 * voracious disk all pass instead. Tooltips are read back as plain strings to check lore, mode
 * line, tag summary and storage totals, and the name test counts colour codes over client ticks.
 */
package com.galberen.gtoex.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Disk items: sneak-use delete mode, tooltips, name colour cycling on client ticks. */
class GtoexDiskItemTest {
    /**
     * The second argument true marks this level as the client side, in contrast with the false
     * level given to the server player below.
     */
    private static final Level CLIENT = new Level(Level.OVERWORLD, true);

    @AfterEach
    void restore() {
        Minecraft.m_91087_().setShiftDown(false);
        TestGame.resetConfig();
    }

    /**
     * The disk goes into the hand first so the use call finds it there; the helper hands back only
     * the interaction result the tests compare.
     */
    private static InteractionResult use(Player player, ItemStack disk, InteractionHand hand) {
        player.m_21008_(hand, disk);
        return disk.m_41682_(player.m_9236_(), player, hand).m_19089_();
    }

    private static List<String> tooltip(ItemStack disk) {
        return disk.m_41651_(null, () -> false).stream().map(Component::getString).toList();
    }

    /**
     * Arguments alternate key and amount; each pair is really inserted through the cell AE2 opens
     * on the stack, so tooltips read stored data.
     */
    private static void put(ItemStack disk, Object... keysAndAmounts) {
        StorageCell cell = StorageCells.getCellInventory(disk, null);
        for (int i = 0; i < keysAndAmounts.length; i += 2) {
            cell.insert((AEKey) keysAndAmounts[i], (Long) keysAndAmounts[i + 1], Actionable.MODULATE, IActionSource.empty());
        }
    }

    @Test
    void sneakUseInMainHandTogglesDeleteModeAndSaysSoOnTheClient() {
        TestGame.resetConfig();
        Player player = new Player(CLIENT, "Alex");
        player.setShiftKeyDown(true);
        ItemStack disk = TestGame.stack("gtoex:void_of_infinite_resonance", 1);

        assertEquals(InteractionResult.SUCCESS, use(player, disk, InteractionHand.MAIN_HAND));
        assertTrue(GtoexDiskItem.isDeleteMode(disk));
        assertTrue(tooltip(disk).contains("当前功能模式：删除模式"), tooltip(disk).toString());
        // A second use flips the flag back, and the two action-bar lines show that each toggle
        // reports the new mode.
        assertEquals(InteractionResult.SUCCESS, use(player, disk, InteractionHand.MAIN_HAND));
        assertFalse(GtoexDiskItem.isDeleteMode(disk));
        assertEquals("[[ACTION_BAR] 当前功能模式：删除模式, [ACTION_BAR] 当前功能模式：正常模式]", player.getMessages().toString());

        // The flag lives on the shared stack, so the server player's use turns it on again, but
        // that side sends no message.
        Player server = new Player(new Level(Level.OVERWORLD, false), "Steve");
        server.setShiftKeyDown(true);
        use(server, disk, InteractionHand.MAIN_HAND);
        assertTrue(GtoexDiskItem.isDeleteMode(disk));
        assertTrue(server.getMessages().isEmpty());
    }

    @Test
    void deleteModeIsNotToggledOffhandUnsneakingInModesOneAndFourOrOnTheVoraciousDisk() {
        TestGame.resetConfig();
        Player player = new Player(CLIENT, "Alex");
        ItemStack disk = TestGame.stack("gtoex:void_of_infinite_resonance", 1);
        assertEquals(InteractionResult.PASS, use(player, disk, InteractionHand.MAIN_HAND));
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.PASS, use(player, disk, InteractionHand.OFF_HAND));
        ItemStack voracious = TestGame.stack("gtoex:void_of_all_resonance", 1);
        assertEquals(InteractionResult.PASS, use(player, voracious, InteractionHand.MAIN_HAND));
        assertFalse(GtoexDiskItem.isDeleteMode(voracious));
        // In modes 1 and 4 the toggle is refused and the mode line is left out of the tooltip
        // entirely.
        for (int mode : new int[] {1, 4}) {
            Config.goodStuffMode = mode;
            assertEquals(InteractionResult.PASS, use(player, disk, InteractionHand.MAIN_HAND));
            assertFalse(tooltip(disk).stream().anyMatch(line -> line.startsWith("当前功能模式")), tooltip(disk).toString());
        }
        assertFalse(GtoexDiskItem.isDeleteMode(disk));
        assertTrue(player.getMessages().isEmpty(), player.getMessages().toString());
    }

    @Test
    void tooltipsShowLoreModeTagsAndWhatTheDiskHolds() {
        TestGame.resetConfig();
        AEItemKey diamond = AEItemKey.of(TestGame.stack("minecraft:diamond", 1));
        AEFluidKey water = AEFluidKey.of(Fluids.f_76193_);
        // The tag count is read from the live list rather than fixed, so the expected summary line
        // follows whatever the defaults hold.
        int tags = GtoexGoodStuffTags.getAllTagLabels().size();

        ItemStack goodStuff = TestGame.stack("gtoex:void_of_infinite_resonance", 1);
        put(goodStuff, diamond, 3L, water, 1000L, AEItemKey.of(TestGame.stack("minecraft:iron_ore", 1)), 2L);
        List<String> lines = tooltip(goodStuff);
        assertEquals(List.of("——无限存储的精选集合，只收纳宇宙间最珍贵的物品与流体，是收藏家的终极梦想",
                "当前功能模式：正常模式", "Good-stuff tags: " + tags + " (Hold Shift)", "Storage summary:",
                "总存储容量: 101.00K", "Item types: 2 / ∞", "Fluid types: 1 / ∞"), lines.subList(1, lines.size()));
        // Holding Shift expands the summary into a header plus one "- label" line per tag, so the
        // tooltip becomes 4 lines before the tags and 4 after.
        Minecraft.m_91087_().setShiftDown(true);
        lines = tooltip(goodStuff);
        assertEquals("Good-stuff tags:", lines.get(3));
        assertEquals("- " + GtoexGoodStuffTags.getAllTagLabels().get(0), lines.get(4));
        assertEquals(4 + tags + 4, lines.size(), lines.toString());

        ItemStack voracious = TestGame.stack("gtoex:void_of_all_resonance", 1);
        // 1,500,000 of water shows as 1.50M, and the total including the 3 diamonds rounds to
        // 1.50M too.
        put(voracious, diamond, 3L, water, 1500000L);
        lines = tooltip(voracious);
        assertEquals(List.of("——绝对存储的现实投影，\"有限\"已被定义为非法其存在本身，即是对熵增的终极否定",
                "Storage summary:", "总存储容量: 1.50M", "Items: 3.00 / ∞", "Fluids: 1.50M / ∞",
                "Item types: 1 / ∞", "Fluid types: 1 / ∞"), lines.subList(1, lines.size()));
    }

    @Test
    void nameColourStepsOncePerClientTickThroughFourColours() {
        TestGame.loadMod();
        ItemStack goodStuff = TestGame.stack("gtoex:void_of_infinite_resonance", 1);
        ItemStack voracious = TestGame.stack("gtoex:void_of_all_resonance", 1);
        Map<String, Integer> seen = new TreeMap<>();
        // Each name is read before the tick, so 100 ticks at one step per tick through four
        // colours gives 25 readings of each colour.
        for (int tick = 0; tick < 100; tick++) {
            seen.merge(goodStuff.m_41786_().getString(), 1, Integer::sum);
            seen.merge(voracious.m_41786_().getString(), 1, Integer::sum);
            Minecraft.m_91087_().tick();
        }
        Map<String, Integer> expected = new TreeMap<>();
        for (String code : new String[] {"6", "e", "c", "a"}) {
            // Each name is reset, coloured and made bold, then reset again; the two disks cycle
            // through separate colour sets.
            expected.put("§r§" + code + "§lVoid of Infinite Resonance§r", 25);
        }
        for (String code : new String[] {"5", "9", "3", "d"}) {
            expected.put("§r§" + code + "§lVoid of All Resonance§r", 25);
        }
        assertEquals(expected, seen);
    }
}
