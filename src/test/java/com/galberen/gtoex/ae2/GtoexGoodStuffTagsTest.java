/*
 * Covers the good-stuff list behind mode 4, tooltips, amount labels and tag reloads. A listed item
 * shows as infinite on any disk and gains a tag line in item and ME tooltips and a red amount
 * label; removal takes all three away. Lookups cache their answers, so one test checks that a tag
 * reload drops a stale answer and another that lookups stay correct while another thread keeps
 * dropping the caches. The list is held by the class across tests, so each test ends by restoring
 * defaults and reloading config.
 */
package com.galberen.gtoex.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.client.AEKeyRendering;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The good-stuff list behind mode 4, item and ME terminal tooltips, amount labels and tag reloads. */
class GtoexGoodStuffTagsTest {
    private static final ResourceLocation DIAMOND_ID = new ResourceLocation("minecraft", "diamond");
    private static final AEKey DIAMOND = TestGame.key("minecraft:diamond");
    private static final AEKey STONE = TestGame.key("minecraft:stone");

    private MinecraftServer server;

    /**
     * The server is stopped and Shift released before the list is emptied, and an empty list
     * brings back the defaults for the next test.
     */
    @AfterEach
    void restore() {
        if (server != null) {
            server.stop();
        }
        Minecraft.m_91087_().setShiftDown(false);
        GtoexGoodStuffTags.updateFromConfig(List.of(), List.of());
        TestGame.resetConfig();
    }

    @Test
    void addedItemIsInfiniteOnAnotherDiskAndLabelled() {
        server = TestGame.startServer("goodstuff", false);
        // Mode 4 is set after startServer because its config reset would undo it.
        Config.goodStuffMode = 4;
        ServerPlayer player = TestGame.login(server, "Alex", 2);
        player.m_21008_(InteractionHand.MAIN_HAND, disk());
        player.m_21008_(InteractionHand.OFF_HAND, TestGame.stack("minecraft:diamond", 1));
        // The command runs with the disk in the main hand and a diamond in the off hand; a result
        // of 1 means it was accepted, and the chat is shown on failure.
        assertEquals(1, TestGame.run(server, player, "gtoex add"), TestGame.chat(player));

        ItemStack other = disk();
        StorageCell cell = StorageCells.getCellInventory(other, null);
        cell.insert(DIAMOND, 3, Actionable.MODULATE, IActionSource.empty());
        cell.insert(STONE, 3, Actionable.MODULATE, IActionSource.empty());
        // Diamond reads Long.MAX_VALUE on a different disk that holds only 3, while stone keeps
        // its real count.
        assertEquals(Long.MAX_VALUE, TestGame.stored(cell).get("minecraft:diamond"));
        assertEquals(3, TestGame.stored(cell).get("minecraft:stone"));

        assertEquals(List.of("Diamond", "Good-stuff tags: 1 (Hold Shift)"),
                text(TestGame.stack("minecraft:diamond", 1).m_41651_(null, () -> false)));
        // An unlisted item's tooltip stays a single line.
        assertEquals(1, TestGame.stack("minecraft:stone", 1).m_41651_(null, () -> false).size());
        Minecraft.m_91087_().setShiftDown(true);
        assertEquals(List.of("Good-stuff tags:", "- minecraft:diamond"), text(AEKeyRendering.getTooltip(DIAMOND)).subList(1, 3));
        assertEquals(1, AEKeyRendering.getTooltip(STONE).size());
        // §c marks red: listed keys get a coloured label and unlisted ones stay plain.
        assertEquals("\u00A7c3\u00A7r", GtoexAmountLabel.formatAmount(DIAMOND, 3, AmountFormat.FULL));
        assertEquals("3", GtoexAmountLabel.formatAmount(STONE, 3, AmountFormat.FULL));

        GtoexGoodStuffTags.removeGoodStuffItem(DIAMOND_ID);
        assertFalse(GtoexGoodStuffTags.isGoodStuff(DIAMOND));
        // The real count of 3 was kept underneath, so after removal the disk shows 3 again, not
        // zero.
        assertEquals(3, TestGame.stored(StorageCells.getCellInventory(other, null)).get("minecraft:diamond"));
        assertEquals(1, AEKeyRendering.getTooltip(DIAMOND).size());
        assertEquals("3", GtoexAmountLabel.formatAmount(DIAMOND, 3, AmountFormat.FULL));
    }

    @Test
    void tagReloadDropsTheCachedAnswer() {
        server = TestGame.startServer("goodstuffreload", false);
        ResourceLocation id = new ResourceLocation("gtoextest", "late_item");
        Item late = new Item(new Item.Properties());
        AEKey lateKey = AEItemKey.of(new ItemStack(late));
        GtoexGoodStuffTags.addGoodStuffItem(id);
        // An id not yet in the registry matches nothing, and even after registering it the cached
        // false answer stands until a tag reload clears it.
        assertFalse(GtoexGoodStuffTags.isGoodStuff(lateKey));
        BuiltInRegistries.f_257033_.register(id, late);
        assertFalse(GtoexGoodStuffTags.isGoodStuff(lateKey));
        server.reloadTags();
        assertTrue(GtoexGoodStuffTags.isGoodStuff(lateKey));
        GtoexGoodStuffTags.removeGoodStuffItem(id);
    }

    @Test
    void listWritersReplaceDeduplicateRemoveAndRestoreDefaults() {
        TestGame.loadMod();
        AEKey lava = AEFluidKey.of(Fluids.f_76195_);
        AEKey water = AEFluidKey.of(Fluids.f_76193_);
        // Item and fluid ids are passed separately; the fluid id without a namespace comes back as
        // minecraft:lava, listed after the items.
        GtoexGoodStuffTags.updateFromConfig(List.of(DIAMOND_ID), List.of(new ResourceLocation("lava")));
        assertEquals(List.of("minecraft:diamond", "minecraft:lava"), GtoexGoodStuffTags.getAllTagLabels());
        assertTrue(GtoexGoodStuffTags.isGoodStuff(lava));
        assertFalse(GtoexGoodStuffTags.isGoodStuff(water));
        assertEquals(List.of("minecraft:lava"), GtoexGoodStuffTags.getMatchingTagLabels(lava));
        assertEquals(List.of(), GtoexGoodStuffTags.getMatchingTagLabels(water));
        assertEquals("Good-stuff tags: 1 (Hold Shift)", text(AEKeyRendering.getTooltip(lava)).get(1));

        // Adding diamond a second time still leaves two labels, so duplicates are not added.
        GtoexGoodStuffTags.addGoodStuffItem(DIAMOND_ID);
        assertEquals(2, GtoexGoodStuffTags.getAllTagLabels().size());
        assertTrue(GtoexGoodStuffTags.isGoodStuff(DIAMOND));
        GtoexGoodStuffTags.removeGoodStuffItem(DIAMOND_ID);
        assertFalse(GtoexGoodStuffTags.isGoodStuff(DIAMOND));
        assertEquals(List.of("minecraft:lava"), GtoexGoodStuffTags.getAllTagLabels());

        // Two empty lists restore the default item and fluid ids, items first; lava is no longer
        // listed.
        GtoexGoodStuffTags.updateFromConfig(List.of(), List.of());
        assertFalse(GtoexGoodStuffTags.isGoodStuff(lava));
        List<String> labels = GtoexGoodStuffTags.getAllTagLabels();
        assertEquals(GtoexGoodStuffTags.getDefaultItemTagIds().size() + GtoexGoodStuffTags.getDefaultFluidTagIds().size(), labels.size());
        assertEquals("gtceu:platinum_dust", labels.get(0));
        assertEquals("gtceu:deuterium", labels.get(labels.size() - 1));
    }

    private static ItemStack disk() {
        return TestGame.stack("gtoex:void_of_infinite_resonance", 1);
    }

    private static List<String> text(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void lookupsStayAnsweredWhileAnotherThreadDropsTheCaches() throws Exception {
        TestGame.loadMod();
        // For 2 seconds one thread drops the caches in a tight loop while the main thread keeps
        // asking; neither key is listed, so every answer must stay false.
        Thread dropper = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                GtoexGoodStuffTags.invalidateCaches();
            }
        });
        dropper.start();
        try {
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
                assertFalse(GtoexGoodStuffTags.isGoodStuff(DIAMOND) || GtoexGoodStuffTags.isGoodStuff(STONE));
            }
        } finally {
            // The interrupt ends the dropper's loop, and join keeps the thread from outliving the
            // test.
            dropper.interrupt();
            dropper.join();
        }
    }
}
