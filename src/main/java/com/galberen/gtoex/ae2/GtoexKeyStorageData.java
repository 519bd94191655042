/*
 * Implements GtoexKeyStorage by passing each call to a GtoexCountedCellData built from the stack
 * and an optional save host; getData exposes that object directly.
 */
package com.galberen.gtoex.ae2;

import appeng.api.stacks.AEKey;
import appeng.api.storage.cells.ISaveProvider;

import java.math.BigInteger;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

final class GtoexKeyStorageData implements GtoexKeyStorage {
    private final GtoexCountedCellData data;

    public GtoexCountedCellData getData() {
        return data;
    }

    GtoexKeyStorageData(ItemStack stack, @Nullable ISaveProvider host) {
        this.data = new GtoexCountedCellData(stack, host);
    }

    @Override
    public boolean contains(AEKey key) {
        return data.contains(key);
    }

    @Override
    public void remember(AEKey key) {
        // Records a key with a count of one only when it is absent, so repeated calls never raise
        // an existing count.
        if (!data.contains(key)) {
            data.add(key, BigInteger.ONE);
        }
    }

    @Override
    public void add(AEKey key, BigInteger amount) {
        data.add(key, amount);
    }

    @Override
    public Set<AEKey> getKeys() {
        return data.getStoredKeys();
    }

    @Override
    public void persist() {
        data.persist();
    }
}
