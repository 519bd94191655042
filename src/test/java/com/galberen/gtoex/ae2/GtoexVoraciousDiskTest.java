/*
 * Checks the voracious disk as a real counting cell. SIMULATE changes nothing, counts add up and
 * are capped at Config.goodStuffInfiniteValue, and extracts give at most what is held. Counts
 * survive reopening the cell because they are saved on the stack as strings under gtoex_uid_data.
 * Two older layouts, a gtoex_counts list and a gtoex_keys set, are converted on first open, and
 * neither disk kind can be stored inside it.
 */
package com.galberen.gtoex.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.StorageCell;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;

import java.math.BigInteger;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The voracious disk as an ME drive cell, its cap, its saved counts and the older layouts. */
class GtoexVoraciousDiskTest {
    private static final AEKey DIAMOND = TestGame.key("minecraft:diamond");
    private static final AEKey WATER = AEFluidKey.of(Fluids.f_76193_);
    private static final AEKey LAVA = AEFluidKey.of(Fluids.f_76195_);

    @AfterEach
    void restore() {
        TestGame.resetConfig();
    }

    @Test
    void driveInsertsExtractsAndKeepsCountsUpToTheInfiniteValue() {
        TestGame.loadMod();
        // The cap is lowered to 1000 so that 600 + 600 diamonds tops out at 1000 instead of 1200.
        Config.goodStuffInfiniteValue = BigInteger.TEN.pow(3);
        ItemStack disk = TestGame.stack("gtoex:void_of_all_resonance", 1);
        StorageCell cell = StorageCells.getCellInventory(disk, null);
        assertEquals(CellState.EMPTY, cell.getStatus());

        assertEquals(64, cell.insert(DIAMOND, 64, Actionable.SIMULATE, IActionSource.empty()));
        assertEquals(Map.of(), TestGame.stored(cell));
        cell.insert(DIAMOND, 600, Actionable.MODULATE, IActionSource.empty());
        cell.insert(WATER, 250, Actionable.MODULATE, IActionSource.empty());
        cell.insert(DIAMOND, 600, Actionable.MODULATE, IActionSource.empty());
        assertEquals(Map.of("minecraft:diamond", 1000L, "minecraft:water", 250L), TestGame.stored(cell));

        // 1000 − 300 leaves 700; water holds 250, so asking for 400 gives 250 both simulated and
        // for real, and a key never stored gives 0.
        assertEquals(300, cell.extract(DIAMOND, 300, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(250, cell.extract(WATER, 400, Actionable.SIMULATE, IActionSource.empty()));
        assertEquals(250, cell.extract(WATER, 400, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(0, cell.extract(LAVA, 1, Actionable.MODULATE, IActionSource.empty()));

        StorageCell again = StorageCells.getCellInventory(disk, null);
        assertEquals(Map.of("minecraft:diamond", 700L), TestGame.stored(again));
        assertEquals(CellState.NOT_EMPTY, again.getStatus());
        // The amount is saved as text, which lets the next test keep a count longer than a long.
        assertEquals("700", disk.m_41783_().m_128437_("gtoex_uid_data", 10).m_128728_(0).m_128461_("amount"));
    }

    @Test
    void olderLayoutsAreRewrittenAndDisksAreNotNested() {
        TestGame.loadMod();
        ItemStack counted = TestGame.stack("gtoex:void_of_all_resonance", 1);
        ListTag counts = new ListTag();
        // Old-layout entries: one with a 30-digit amount string, and one whose amount the caller
        // writes as a plain long.
        counts.add(countEntry(DIAMOND, "123456789012345678901234567890"));
        CompoundTag water = countEntry(WATER, null);
        water.m_128356_("amount", 5000L);
        counts.add(water);
        counted.m_41784_().m_128365_("gtoex_counts", counts);

        StorageCell cell = StorageCells.getCellInventory(counted, null);
        // The 30-digit count reads as Long.MAX_VALUE through AE2's long counts, while the saved
        // value keeps every digit.
        assertEquals(Map.of("minecraft:diamond", Long.MAX_VALUE, "minecraft:water", 5000L), TestGame.stored(cell));
        CompoundTag tag = counted.m_41783_();
        assertFalse(tag.m_128441_("gtoex_counts"), tag.toString());
        // After the first open the old list is gone, and version 2 holds both entries in the new
        // list.
        assertEquals(2, tag.m_128451_("version"));
        assertEquals(2, tag.m_128437_("gtoex_uid_data", 10).size());
        cell.insert(DIAMOND, 10, Actionable.MODULATE, IActionSource.empty());
        String amounts = tag.m_128437_("gtoex_uid_data", 10).toString();
        // Inserting 10 adds to the full-precision value: ...890 + 10 = ...900.
        assertTrue(amounts.contains("123456789012345678901234567900"), amounts);

        ItemStack keyed = TestGame.stack("gtoex:void_of_all_resonance", 1);
        GtoexCellData legacy = new GtoexCellData(keyed, null);
        // GtoexCellData writes the key-set layout with no amounts; on conversion each key is given
        // a count of 1.
        legacy.addKey(DIAMOND);
        legacy.addKey(LAVA);
        assertTrue(keyed.m_41783_().m_128441_("gtoex_keys"));
        StorageCell converted = StorageCells.getCellInventory(keyed, null);
        assertEquals(Map.of("minecraft:diamond", 1L, "minecraft:lava", 1L), TestGame.stored(converted));
        assertFalse(keyed.m_41783_().m_128441_("gtoex_keys"), keyed.m_41783_().toString());
        assertEquals(2, keyed.m_41783_().m_128437_("gtoex_uid_data", 10).size());

        // Neither disk id is accepted, so disks cannot nest, and the stored types stay at two.
        for (String id : new String[] {"gtoex:void_of_all_resonance", "gtoex:void_of_infinite_resonance"}) {
            assertEquals(0, converted.insert(TestGame.key(id), 1, Actionable.MODULATE, IActionSource.empty()), id);
        }
        assertEquals(2, TestGame.stored(converted).size());
    }

    /**
     * A null amount leaves the field out so the caller can write it as a long.
     */
    private static CompoundTag countEntry(AEKey key, String amount) {
        CompoundTag entry = new CompoundTag();
        entry.m_128365_("key", key.toTagGeneric());
        if (amount != null) {
            entry.m_128359_("amount", amount);
        }
        return entry;
    }
}
