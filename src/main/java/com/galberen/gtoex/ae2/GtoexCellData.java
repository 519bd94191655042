/*
 * Holds the set of AE keys recorded on a cell item stack. The set is read from the "gtoex_keys"
 * list in the stack's NBT at construction and written back by persist. Adding a new key marks the
 * data dirty: with a host, it calls the host's saveChanges, and with no host it persists
 * immediately. persist writes nothing unless a key was added since the last write.
 */
package com.galberen.gtoex.ae2;

import appeng.api.stacks.AEKey;
import appeng.api.storage.cells.ISaveProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class GtoexCellData {
    private static final String NBT_KEYS = "gtoex_keys";

    private final ItemStack stack;
    @Nullable
    private final ISaveProvider host;
    private final Set<AEKey> storedKeys = new HashSet<>();
    private boolean dirty;

    public GtoexCellData(ItemStack stack, @Nullable ISaveProvider host) {
        this.stack = stack;
        this.host = host;
        load();
    }

    /**
     * Returns a read-only view that reflects later additions, not a snapshot.
     */
    public Set<AEKey> getStoredKeys() {
        return Collections.unmodifiableSet(storedKeys);
    }

    public boolean contains(AEKey key) {
        return storedKeys.contains(key);
    }

    /**
     * Returns true only for a key not already in the set. A duplicate returns false and triggers
     * no save.
     */
    public boolean addKey(AEKey key) {
        if (storedKeys.add(key)) {
            markDirty();
            return true;
        }
        return false;
    }

    public void persist() {
        if (!dirty) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        ListTag list = new ListTag();
        for (AEKey key : storedKeys) {
            list.add(key.toTagGeneric());
        }
        // An empty set removes the NBT entry instead of storing an empty list.
        if (list.isEmpty()) {
            tag.m_128473_(NBT_KEYS);
        } else {
            tag.m_128365_(NBT_KEYS, list);
        }
        dirty = false;
    }

    private void load() {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(NBT_KEYS, 9)) {
            return;
        }
        ListTag list = tag.m_128437_(NBT_KEYS, 10);
        for (int i = 0; i < list.size(); i++) {
            // Entries that decode to null are skipped, so an entry that cannot be read is dropped
            // without failing the load.
            AEKey key = AEKey.fromTagGeneric(list.m_128728_(i));
            if (key != null) {
                storedKeys.add(key);
            }
        }
    }

    /**
     * dirty is set first, so a later persist writes the change whether it is called directly here
     * or later through the host.
     */
    private void markDirty() {
        dirty = true;
        if (host != null) {
            host.saveChanges();
        } else {
            persist();
        }
    }
}
