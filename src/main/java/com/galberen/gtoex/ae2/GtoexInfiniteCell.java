/*
 * An AE2 storage cell with no capacity limit: it accepts any amount of any key and keeps counts as
 * BigInteger in a GtoexCountedCellData bound to the cell's ItemStack and an optional save host.
 * Insert and extract change those counts only in MODULATE mode. Reads convert the counts back to
 * long for the network.
 */
package com.galberen.gtoex.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import java.math.BigInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class GtoexInfiniteCell implements StorageCell {
    private final ItemStack stack;
    private final GtoexCountedCellData data;

    public GtoexInfiniteCell(ItemStack stack) {
        this(stack, null);
    }

    public GtoexInfiniteCell(ItemStack stack, @Nullable ISaveProvider host) {
        this.stack = stack;
        this.data = new GtoexCountedCellData(stack, host);
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        MEStorage.checkPreconditions(what, amount, mode, source);
        // A zero amount is answered before the nested-cell check and without touching the data.
        if (amount == 0) {
            return 0;
        }
        if (what instanceof AEItemKey itemKey) {
            // Refuses items that are themselves storage cells reporting canFitInsideCell false.
            // That includes this cell type, so such a cell cannot be stored inside another one.
            ItemStack itemStack = itemKey.toStack();
            StorageCell cellInv = StorageCells.getCellInventory(itemStack, null);
            if (cellInv != null && !cellInv.canFitInsideCell()) {
                return 0;
            }
        }
        // There is no capacity check, so the whole amount is always accepted; SIMULATE reports
        // acceptance without storing anything.
        if (mode == Actionable.MODULATE) {
            data.add(what, BigInteger.valueOf(amount));
        }
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        MEStorage.checkPreconditions(what, amount, mode, source);
        if (amount == 0) {
            return 0;
        }
        BigInteger available = data.getCount(what);
        if (available.compareTo(BigInteger.ZERO) <= 0) {
            return 0;
        }
        // Example: with 5 stored and 64 requested, the result is 5. The result never exceeds
        // amount, so longValue cannot overflow.
        BigInteger toExtract = available.min(BigInteger.valueOf(amount));
        if (mode == Actionable.MODULATE) {
            data.remove(what, toExtract);
        }
        return toExtract.longValue();
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        for (AEKey key : data.getStoredKeys()) {
            BigInteger count = data.getCount(key);
            if (count.compareTo(BigInteger.ZERO) > 0) {
                long longCount;
                // Counts above Long.MAX_VALUE are reported as Long.MAX_VALUE; for example, 2^63 +
                // 5 shows as 9223372036854775807. The stored BigInteger stays exact.
                if (count.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
                    longCount = Long.MAX_VALUE;
                } else {
                    longCount = count.longValue();
                }
                out.add(key, longCount);
            }
        }
    }

    @Override
    public boolean isPreferredStorageFor(AEKey input, IActionSource source) {
        // Only keys the cell already holds mark it as preferred storage.
        return data.contains(input);
    }

    @Override
    public CellState getStatus() {
        return data.isEmpty() ? CellState.EMPTY : CellState.NOT_EMPTY;
    }

    @Override
    public double getIdleDrain() {
        // The cell draws no power while idle.
        return 0;
    }

    @Override
    public boolean canFitInsideCell() {
        return false;
    }

    @Override
    public Component getDescription() {
        return stack.m_41786_();
    }

    @Override
    public void persist() {
        data.persist();
    }

}
