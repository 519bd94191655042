/*
 * Stores a BigInteger count per AE key on a cell stack, along with a random UUID per key and a
 * per-key exclusive-add flag, all kept in the stack's NBT. Loading reads the current UUID-list
 * layout, or migrates an older count list or bare key list and marks the data dirty. add and
 * remove apply disk rules: infinite cells are capped at the configured value, and good-stuff cells
 * can put keys into an infinite state where removal leaves the count unchanged. getCount reports
 * the configured infinite value according to Config.goodStuffMode. Each change goes through
 * markDirty, which calls the host's saveChanges or persists at once.
 */
package com.galberen.gtoex.ae2;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.cells.ISaveProvider;

import com.galberen.gtoex.Config;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GtoexCountedCellData {
    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexCountedCellData.class);

    private static final String NBT_COUNTS = "gtoex_counts";
    private static final String NBT_LEGACY_KEYS = "gtoex_keys";
    private static final String NBT_KEY = "key";
    private static final String NBT_AMOUNT = "amount";
    private static final String NBT_EXCLUSIVE_ADD = "gtoex_exclusive_add";
    private static final String NBT_UID_DATA = "gtoex_uid_data";
    private static final String NBT_UID = "uid";
    private static final String NBT_VERSION = "version";

    /**
     * persist always writes this version. load reads the UUID list only when the stored version is
     * at least this value, and otherwise falls through to the older layouts.
     */
    private static final int CURRENT_VERSION = 2;

    private final ItemStack stack;
    @Nullable
    private final ISaveProvider host;
    /**
     * Holds only positive amounts: load drops non-positive entries, and remove deletes a key once
     * its count reaches zero.
     */
    private final Map<AEKey, BigInteger> counts = new HashMap<>();
    /**
     * uidToKeyMap and keyToUidMap are filled together at load. getOrGenerateUid, called during
     * persist, adds new UUIDs to keyToUidMap only.
     */
    private final Map<UUID, AEKey> uidToKeyMap = new HashMap<>();
    private final Map<AEKey, UUID> keyToUidMap = new HashMap<>();
    private final Map<AEKey, Boolean> exclusiveAddMap = new HashMap<>();
    /**
     * Per-key memo of the ore/raw tag check. It is cleared for a key only when that key is removed
     * entirely.
     */
    private final Map<AEKey, Boolean> oreRawTagCache = new HashMap<>();
    /**
     * Per-key memo of isInfiniteState. add clears it for the key, and so does any remove that
     * changes the count, because the count can cross the threshold.
     */
    private final Map<AEKey, Boolean> infiniteStateCache = new HashMap<>();
    /**
     * Per-key threshold built from the config the first time it is needed. A later config change
     * reaches a key only after its entry is cleared, which happens when the key is fully removed.
     */
    private final Map<AEKey, BigInteger> thresholdCache = new HashMap<>();
    /**
     * Stack-level caches where null means not yet computed. markDirty resets both to null.
     */
    private Boolean isGoodStuffCellCache = null;
    private Boolean isDeleteModeCache = null;
    private boolean dirty;

    public GtoexCountedCellData(ItemStack stack, @Nullable ISaveProvider host) {
        this.stack = stack;
        this.host = host;
        load();
    }

    public Set<AEKey> getStoredKeys() {
        return Collections.unmodifiableSet(counts.keySet());
    }

    private UUID getOrGenerateUid(AEKey key) {
        return keyToUidMap.computeIfAbsent(key, k -> UUID.randomUUID());
    }

    @Nullable
    private AEKey getKeyByUid(UUID uid) {
        return uidToKeyMap.get(uid);
    }

    /**
     * This is the reported count. In delete mode, or on a cell that is not good-stuff, it is the
     * stored count. Otherwise mode 1 or 2 always reports the infinite value, mode 3 only in the
     * infinite state that remove also follows, and mode 4 only for good-stuff keys. The disk type
     * is read from the stack here, not from the caches.
     */
    public BigInteger getCount(AEKey key) {
        BigInteger actualCount = counts.getOrDefault(key, BigInteger.ZERO);

        boolean isGoodStuffCell = stack.m_41720_() instanceof GtoexDiskItem diskItem
                && diskItem.getType() == GtoexDiskType.GOOD_STUFF;
        boolean isDeleteMode = isGoodStuffCell && GtoexDiskItem.isDeleteMode(stack);

        if (isDeleteMode) {
            return actualCount;
        }

        if (isGoodStuffCell) {
            switch (Config.goodStuffMode) {
                case 1:
                    return Config.goodStuffInfiniteValue;
                case 2:
                    return Config.goodStuffInfiniteValue;
                case 3:
                    if (isInfiniteState(key)) {
                        return Config.goodStuffInfiniteValue;
                    }
                    break;
                case 4:
                    if (GtoexGoodStuffTags.isGoodStuff(key)) {
                        return Config.goodStuffInfiniteValue;
                    }
                    break;
            }
        }

        return actualCount;
    }

    /**
     * Items and other key types use Config.goodStuffItemThreshold directly, while fluids use it
     * times 1000. For example, a threshold of 64 means 64 items or 64000 fluid units, and a count
     * equal to the threshold counts as above.
     */
    private boolean isAboveThreshold(AEKey key, BigInteger actualCount) {
        BigInteger threshold = thresholdCache.computeIfAbsent(key, k -> {
            if (k instanceof AEItemKey) {
                return BigInteger.valueOf(Config.goodStuffItemThreshold);
            } else if (k instanceof AEFluidKey) {
                return BigInteger.valueOf(Config.goodStuffItemThreshold).multiply(BigInteger.valueOf(1000));
            } else {
                return BigInteger.valueOf(Config.goodStuffItemThreshold);
            }
        });
        return actualCount.compareTo(threshold) >= 0;
    }

    public BigInteger getActualCount(AEKey key) {
        return counts.getOrDefault(key, BigInteger.ZERO);
    }

    public boolean isExclusiveAdd(AEKey key) {
        return exclusiveAddMap.getOrDefault(key, false);
    }

    /**
     * Marks the data dirty even when the key had no flag.
     */
    public void removeExclusiveAdd(AEKey key) {
        exclusiveAddMap.remove(key);
        markDirty();
    }

    /**
     * Checks run in this order: delete mode gives false, the exclusive flag gives true, and modes
     * 1 and 2 give true. Only after these is the cache consulted or a value computed. Computed
     * values are true only on good-stuff cells: in mode 3 for ore/raw-tagged items or counts at or
     * above the threshold, and in mode 4 for good-stuff keys.
     */
    public boolean isInfiniteState(AEKey key) {
        if (getIsDeleteMode()) {
            return false;
        }

        // This runs before the cache lookup, so an exclusive result is never cached, and removing
        // the flag takes effect on the next call.
        if (isExclusiveAdd(key)) {
            return true;
        }

        // The cell type is not checked before this line. In modes 1 and 2, any cell that is not in
        // delete mode reports true for every key.
        if (Config.goodStuffMode == 1 || Config.goodStuffMode == 2) {
            return true;
        }

        Boolean cachedResult = infiniteStateCache.get(key);
        if (cachedResult != null) {
            return cachedResult;
        }

        boolean result = false;
        if (getIsGoodStuffCell()) {
            switch (Config.goodStuffMode) {
                case 3:
                    BigInteger actualCount = counts.getOrDefault(key, BigInteger.ZERO);

                    // For example, with a threshold of 64, an item holding 63 is infinite only if
                    // the ore/raw check matches, while one holding 64 is infinite either way.
                    if (key instanceof AEItemKey itemKey) {
                        if (checkOreRawTag(itemKey)) {
                            result = true;
                            break;
                        }
                        result = isAboveThreshold(key, actualCount);
                    } else {
                        result = isAboveThreshold(key, actualCount);
                    }
                    break;
                case 4:
                    result = GtoexGoodStuffTags.isGoodStuff(key);
                    break;
                default:
                    result = false;
            }
        }

        infiniteStateCache.put(key, result);
        return result;
    }

    private boolean getIsGoodStuffCell() {
        if (isGoodStuffCellCache == null) {
            isGoodStuffCellCache = stack.m_41720_() instanceof GtoexDiskItem diskItem
                    && diskItem.getType() == GtoexDiskType.GOOD_STUFF;
        }
        return isGoodStuffCellCache;
    }

    private boolean getIsDeleteMode() {
        if (isDeleteModeCache == null) {
            isDeleteModeCache = getIsGoodStuffCell() && GtoexDiskItem.isDeleteMode(stack);
        }
        return isDeleteModeCache;
    }

    /**
     * Matches a substring anywhere in each element's path string, not just a whole word. The
     * result is cached per item key.
     */
    private boolean checkOreRawTag(AEItemKey itemKey) {
        if (oreRawTagCache.containsKey(itemKey)) {
            return oreRawTagCache.get(itemKey);
        }

        Item item = itemKey.getItem();

        boolean hasOreOrRawTag = item.m_204114_().m_203616_()
                .anyMatch(tag -> {
                    String path = tag.f_203868_().m_135815_();
                    return path.contains("ore") || path.contains("raw");
                });
        oreRawTagCache.put(itemKey, hasOreOrRawTag);
        return hasOreOrRawTag;
    }

    public boolean contains(AEKey key) {
        return counts.containsKey(key);
    }

    public boolean isEmpty() {
        return counts.isEmpty();
    }

    /**
     * A plain add is never exclusive.
     */
    public BigInteger add(AEKey key, BigInteger amount) {
        return add(key, amount, false);
    }

    /**
     * Returns the amount accepted, which is lower than requested only when an infinite cell hits
     * its cap. Other branches return the full amount even when the stored count does not change.
     * Non-positive amounts return zero and change nothing.
     */
    public BigInteger add(AEKey key, BigInteger amount, boolean isExclusiveAdd) {
        if (amount.compareTo(BigInteger.ZERO) <= 0) {
            return BigInteger.ZERO;
        }

        BigInteger actualCount = counts.getOrDefault(key, BigInteger.ZERO);
        BigInteger next = actualCount.add(amount);

        boolean isGoodStuffCell = getIsGoodStuffCell();
        boolean isInfiniteCell = stack.m_41720_() instanceof GtoexDiskItem diskItem
                && diskItem.getType() == GtoexDiskType.INFINITE;
        boolean isDeleteMode = getIsDeleteMode();

        // An exclusive add on a good-stuff cell sets the key's flag. Outside delete mode, the
        // count does not grow: an existing count is kept, and a new item key starts at 1 and a new
        // fluid key at 1000. Other new key types store the sum as usual. For example, exclusively
        // adding 500 of a new item stores 1 and returns 500.
        if (isExclusiveAdd && isGoodStuffCell) {
            exclusiveAddMap.put(key, true);
            if (!isDeleteMode) {
                if (actualCount.compareTo(BigInteger.ZERO) > 0) {
                    next = actualCount;
                } else {
                    if (key instanceof AEItemKey) {
                        next = BigInteger.ONE;
                    } else if (key instanceof AEFluidKey) {
                        next = BigInteger.valueOf(1000);
                    }
                }
            }
        } else if (isGoodStuffCell && (Config.goodStuffMode == 2 || Config.goodStuffMode == 3 || Config.goodStuffMode == 4)) {
            if (GtoexGoodStuffTags.isGoodStuff(key)) {
                if (exclusiveAddMap.getOrDefault(key, false)) {
                    next = actualCount;
                }
            }
        } else if (isInfiniteCell) {
            // An infinite cell is capped at the configured value and reports only the room left.
            // For example, with cap 1000 and 900 stored, adding 300 stores 1000 and returns 100.
            // A count already above a lowered cap is kept, and nothing is added.
            if (next.compareTo(Config.goodStuffInfiniteValue) > 0) {
                BigInteger maxAdd = Config.goodStuffInfiniteValue.subtract(actualCount).max(BigInteger.ZERO);
                next = Config.goodStuffInfiniteValue.max(actualCount);
                amount = maxAdd;
            }
        }

        // Every accepted add replaces the count and clears the key's cached infinite state, since
        // the new count may cross the threshold.
        counts.put(key, next);
        infiniteStateCache.remove(key);
        markDirty();
        return amount;
    }

    /**
     * Returns the amount treated as removed. On a good-stuff cell, a key in the infinite state
     * returns the full request and is neither changed nor marked dirty. For example, with 10
     * stored and a request of 1000, it returns 1000 and 10 remain. Otherwise at most the stored
     * count is taken: with 10 stored and a request of 25, it returns 10 and the key is dropped.
     */
    public BigInteger remove(AEKey key, BigInteger amount) {
        if (amount.compareTo(BigInteger.ZERO) <= 0) {
            return BigInteger.ZERO;
        }

        BigInteger actualCount = counts.getOrDefault(key, BigInteger.ZERO);

        // A key with nothing stored returns zero, even when isInfiniteState or getCount would
        // report it as infinite.
        if (actualCount.compareTo(BigInteger.ZERO) <= 0) {
            return BigInteger.ZERO;
        }

        BigInteger removed;
        boolean isGoodStuffCell = getIsGoodStuffCell();

        if (isGoodStuffCell) {
            if (isInfiniteState(key)) {
                removed = amount;
            } else {
                removed = actualCount.min(amount);
                BigInteger remaining = actualCount.subtract(removed);
                if (remaining.compareTo(BigInteger.ZERO) > 0) {
                    counts.put(key, remaining);
                    infiniteStateCache.remove(key);
                } else {
                    // Reaching zero removes the key from every map and cache. This includes its
                    // exclusive flag, so a later exclusive add starts from scratch.
                    counts.remove(key);
                    UUID uid = keyToUidMap.remove(key);
                    if (uid != null) {
                        uidToKeyMap.remove(uid);
                    }
                    exclusiveAddMap.remove(key);
                    infiniteStateCache.remove(key);
                    oreRawTagCache.remove(key);
                    thresholdCache.remove(key);
                }
                markDirty();
            }
        } else {
            removed = actualCount.min(amount);
            BigInteger remaining = actualCount.subtract(removed);

            if (remaining.compareTo(BigInteger.ZERO) > 0) {
                counts.put(key, remaining);
                infiniteStateCache.remove(key);
            } else {
                counts.remove(key);
                UUID uid = keyToUidMap.remove(key);
                if (uid != null) {
                    uidToKeyMap.remove(uid);
                }
                infiniteStateCache.remove(key);
                oreRawTagCache.remove(key);
                thresholdCache.remove(key);
            }
            markDirty();
        }

        return removed;
    }

    /**
     * Writes the version and one compound per key holding its UUID, key, amount and exclusive
     * flag. It also always deletes the older count list, so only the current layout stays on the
     * stack.
     */
    public void persist() {
        if (!dirty) {
            return;
        }
        CompoundTag tag = stack.m_41784_();

        tag.m_128405_(NBT_VERSION, CURRENT_VERSION);

        ListTag uidList = new ListTag();
        for (Map.Entry<AEKey, BigInteger> entry : counts.entrySet()) {
            AEKey key = entry.getKey();
            BigInteger amount = entry.getValue();

            // Keys added since load get a fresh UUID here, and it stays the same on later
            // persists.
            UUID uid = getOrGenerateUid(key);

            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(NBT_UID, uid);
            entryTag.m_128365_(NBT_KEY, key.toTagGeneric());
            // The amount is stored as a decimal string so that counts beyond the long range
            // survive a save.
            entryTag.m_128359_(NBT_AMOUNT, amount.toString());

            entryTag.m_128379_(NBT_EXCLUSIVE_ADD, exclusiveAddMap.getOrDefault(key, false));

            uidList.add(entryTag);
        }

        if (uidList.isEmpty()) {
            tag.m_128473_(NBT_UID_DATA);
            tag.m_128473_(NBT_COUNTS);
        } else {
            tag.m_128365_(NBT_UID_DATA, uidList);
            tag.m_128473_(NBT_COUNTS);
        }

        dirty = false;
    }

    /**
     * Tries the three layouts in order and uses the first one found: the versioned UUID list, the
     * count list, then the bare key list. Both migrations mark the data dirty so it is rewritten
     * in the current layout. The maps are cleared first, but the caches are not.
     */
    private void load() {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }

        counts.clear();
        uidToKeyMap.clear();
        keyToUidMap.clear();
        exclusiveAddMap.clear();

        int version = tag.m_128451_(NBT_VERSION);

        if (version >= CURRENT_VERSION && tag.m_128425_(NBT_UID_DATA, 9)) {
            ListTag uidList = tag.m_128437_(NBT_UID_DATA, 10);
            for (int i = 0, size = uidList.size(); i < size; i++) {
                CompoundTag entryTag = uidList.m_128728_(i);

                // Entries without a UUID are skipped entirely.
                if (!entryTag.m_128403_(NBT_UID)) {
                    continue;
                }

                UUID uid = entryTag.m_128342_(NBT_UID);
                CompoundTag keyTag = entryTag.m_128469_(NBT_KEY);
                AEKey key = AEKey.fromTagGeneric(keyTag);

                if (key != null) {
                    BigInteger amount;
                    // If the amount is stored as the tag type checked here, it is parsed, and text
                    // that fails to parse becomes 1. Otherwise it is read as a long.
                    if (entryTag.m_128425_(NBT_AMOUNT, 8)) {
                        try {
                            amount = new BigInteger(entryTag.m_128461_(NBT_AMOUNT));
                        } catch (NumberFormatException e) {
                            amount = BigInteger.ONE;
                        }
                    } else {
                        amount = BigInteger.valueOf(entryTag.m_128454_(NBT_AMOUNT));
                    }

                    // Non-positive amounts are dropped, keeping counts positive.
                    if (amount.compareTo(BigInteger.ZERO) > 0) {
                        counts.put(key, amount);
                        uidToKeyMap.put(uid, key);
                        keyToUidMap.put(key, uid);

                        if (entryTag.m_128471_(NBT_EXCLUSIVE_ADD)) {
                            exclusiveAddMap.put(key, true);
                        }
                    }
                }
            }
            return;
        }

        if (tag.m_128425_(NBT_COUNTS, 9)) {
            ListTag list = tag.m_128437_(NBT_COUNTS, 10);
            for (int i = 0, size = list.size(); i < size; i++) {
                CompoundTag entryTag = list.m_128728_(i);
                CompoundTag keyTag = entryTag.m_128469_(NBT_KEY);
                AEKey key = AEKey.fromTagGeneric(keyTag);
                if (key != null) {
                    BigInteger amount;

                    if (entryTag.m_128425_(NBT_AMOUNT, 8)) {
                        try {
                            amount = new BigInteger(entryTag.m_128461_(NBT_AMOUNT));
                        } catch (NumberFormatException e) {
                            amount = BigInteger.ONE;
                        }
                    } else {
                        amount = BigInteger.valueOf(entryTag.m_128454_(NBT_AMOUNT));
                    }

                    if (amount.compareTo(BigInteger.ZERO) > 0) {
                        counts.put(key, amount);

                        UUID uid = UUID.randomUUID();
                        uidToKeyMap.put(uid, key);
                        keyToUidMap.put(key, uid);
                        exclusiveAddMap.put(key, false);
                    }
                }
            }
            // Migration marks the data dirty during construction. With no host, this persists
            // immediately, rewriting the stack in the current layout.
            markDirty();
            return;
        }

        // Bare key lists carry no amounts, so each key is loaded with a count of 1.
        if (tag.m_128425_(NBT_LEGACY_KEYS, 9)) {
            ListTag list = tag.m_128437_(NBT_LEGACY_KEYS, 10);
            for (int i = 0, size = list.size(); i < size; i++) {
                AEKey key = AEKey.fromTagGeneric(list.m_128728_(i));
                if (key != null) {
                    counts.put(key, BigInteger.ONE);

                    UUID uid = UUID.randomUUID();
                    uidToKeyMap.put(uid, key);
                    keyToUidMap.put(key, uid);
                    exclusiveAddMap.put(key, false);
                }
            }
            tag.m_128473_(NBT_LEGACY_KEYS);
            markDirty();
        }
    }

    /**
     * Resets only the stack-level caches, so the disk type and delete mode are read again after
     * each change. Per-key caches are managed by add and remove.
     */
    private void markDirty() {
        dirty = true;
        isGoodStuffCellCache = null;
        isDeleteModeCache = null;
        if (host != null) {
            host.saveChanges();
        } else {
            persist();
        }
    }
}
