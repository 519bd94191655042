/*
 * Drives the infinite-resonance disk through AE2's cell API in modes 1 to 3 and in delete mode.
 * Mode 1 hands out whatever is asked without storing anything. Mode 2 shows every inserted key at
 * Long.MAX_VALUE. Mode 3 keeps real counts until an item reaches the threshold or is an ore or raw
 * item, then shows MAX. Delete mode refuses inserts and lets extracts lower the real counts to
 * empty.
 */
package com.galberen.gtoex.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.StorageCell;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;

import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The infinite-resonance disk as an ME drive cell in modes 1-3, threshold, ore/raw tags, delete mode. */
class GtoexInfiniteResonanceDiskTest {
    private static final long MAX = Long.MAX_VALUE;
    private static final AEKey DIAMOND = TestGame.key("minecraft:diamond");
    private static final AEKey WATER = AEFluidKey.of(Fluids.f_76193_);

    @AfterEach
    void restore() {
        TestGame.resetConfig();
    }

    @Test
    void modesDecideWhatTheDriveHandsOut() {
        TestGame.loadMod();
        Config.goodStuffMode = 1;
        StorageCell cell = cell(disk());
        // In mode 1, an extract of 5000 diamonds succeeds from an empty disk and leaves it empty.
        assertEquals(5000, cell.extract(DIAMOND, 5000, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(Map.of(), TestGame.stored(cell));
        assertEquals(CellState.EMPTY, cell.getStatus());

        Config.goodStuffMode = 2;
        cell = cell(disk());
        insert(cell, DIAMOND, 5);
        insert(cell, WATER, 300);
        assertEquals(Map.of("minecraft:diamond", MAX, "minecraft:water", MAX), TestGame.stored(cell));
        assertEquals(100, cell.extract(DIAMOND, 100, Actionable.MODULATE, IActionSource.empty()));
        // With two types held, mode 2 reports the cell as TYPES_FULL.
        assertEquals(CellState.TYPES_FULL, cell.getStatus());

        Config.goodStuffMode = 3;
        // With the threshold at 10, 9 diamonds stay counted and 9999 water also stays counted.
        Config.goodStuffItemThreshold = 10;
        ItemStack disk = disk();
        cell = cell(disk);
        insert(cell, DIAMOND, 9);
        insert(cell, WATER, 9999);
        for (String id : new String[] {"minecraft:stone", "minecraft:iron_ore", "minecraft:raw_iron"}) {
            insert(cell, TestGame.key(id), 1);
        }
        assertEquals(Map.of("minecraft:diamond", 9L, "minecraft:water", 9999L, "minecraft:stone", 1L,
                "minecraft:iron_ore", MAX, "minecraft:raw_iron", MAX), TestGame.stored(cell));
        // Taking 4 of 9 leaves 5; inserting 5 more reaches 10, the threshold, so diamond turns
        // MAX, and water turns MAX at 10000.
        assertEquals(4, cell.extract(DIAMOND, 4, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(5L, TestGame.stored(cell).get("minecraft:diamond"));
        insert(cell, DIAMOND, 5);
        insert(cell, WATER, 1);
        assertEquals(MAX, TestGame.stored(cell).get("minecraft:diamond"));
        assertEquals(MAX, TestGame.stored(cell).get("minecraft:water"));
        assertEquals(500, cell.extract(DIAMOND, 500, Actionable.MODULATE, IActionSource.empty()));
        // Once at MAX, an extract of 500 does not bring the count back down, even on a freshly
        // opened cell.
        assertEquals(MAX, TestGame.stored(cell(disk)).get("minecraft:diamond"));
    }

    @Test
    void deleteModeRefusesInsertsAndLetsExtractsLowerCounts() {
        TestGame.loadMod();
        // In the default mode with threshold 10, 50 diamonds read MAX, 5000 water stays counted,
        // and a disk item is refused outright.
        Config.goodStuffItemThreshold = 10;
        ItemStack disk = disk();
        StorageCell cell = cell(disk);
        insert(cell, DIAMOND, 50);
        insert(cell, WATER, 5_000);
        assertEquals(0, cell.insert(TestGame.key("gtoex:void_of_all_resonance"), 1, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(Map.of("minecraft:diamond", MAX, "minecraft:water", 5_000L), TestGame.stored(cell));

        GtoexDiskItem.setDeleteMode(disk, true);
        cell = cell(disk);
        assertEquals(0, cell.insert(DIAMOND, 5, Actionable.MODULATE, IActionSource.empty()));
        // In delete mode the real stored counts show through instead of MAX.
        assertEquals(Map.of("minecraft:diamond", 50L, "minecraft:water", 5_000L), TestGame.stored(cell));
        assertEquals(20, cell.extract(DIAMOND, 20, Actionable.MODULATE, IActionSource.empty()));
        // Extracts are capped at what is left: 20 of 50 were taken, so asking for 100 gives 30.
        assertEquals(30, cell.extract(DIAMOND, 100, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(5_000, cell.extract(WATER, 30_000, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(Map.of(), TestGame.stored(cell(disk)));
        assertEquals(CellState.EMPTY, cell(disk).getStatus());
    }

    @Test
    void aCellBuiltFromKeysAloneGivesBackWhatItStores() {
        TestGame.loadMod();
        // A cell built directly on a voracious disk stack gives back what it stores: 40 go in and
        // 40 of the 64 asked for come out.
        StorageCell cell = new GtoexGoodStuffCell(new GtoexKeyStorageData(TestGame.stack("gtoex:void_of_all_resonance", 1), null));
        insert(cell, DIAMOND, 40);
        assertEquals(40, cell.extract(DIAMOND, 64, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(Map.of(), TestGame.stored(cell));
    }

    private static ItemStack disk() {
        return TestGame.stack("gtoex:void_of_infinite_resonance", 1);
    }

    private static StorageCell cell(ItemStack disk) {
        return StorageCells.getCellInventory(disk, null);
    }

    /**
     * Every helper insert must be accepted in full, and the key names any failure.
     */
    private static void insert(StorageCell cell, AEKey key, long amount) {
        assertEquals(amount, cell.insert(key, amount, Actionable.MODULATE, IActionSource.empty()), key::toString);
    }
}
