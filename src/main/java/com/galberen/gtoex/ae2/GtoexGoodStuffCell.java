/*
 * Implements an ME storage cell over a GtoexKeyStorage of BigInteger counts, with extra rules when
 * the backing stack is a GOOD_STUFF disk. insert accepts the full amount unless delete mode is on
 * or the item is a cell that cannot nest, and only MODULATE writes. extract and getAvailableStacks
 * vary with Config.goodStuffMode and the infinite-state flag from GtoexCountedCellData. Cached
 * disk-type flags reset only after an extract removes something; the listing cache is rebuilt
 * after writes, after five seconds, or when the mode, delete flag or key set changes. Operations
 * log a warning above 100 ms.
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

import com.galberen.gtoex.Config;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GtoexGoodStuffCell implements StorageCell {

    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexGoodStuffCell.class);
    
    @Nullable
    private final ItemStack stack;
    /**
     * All reads and writes go through this storage; the stack-based constructor wraps the stack
     * and host in GtoexKeyStorageData.
     */
    private final GtoexKeyStorage keys;
    
    public GtoexGoodStuffCell(ItemStack stack) {
        this(stack, null);
    }
    
    public GtoexGoodStuffCell(ItemStack stack, @Nullable ISaveProvider host) {
        this.stack = stack;
        this.keys = new GtoexKeyStorageData(stack, host);
    }
    
    /**
     * Builds a cell with no stack, so it never counts as good-stuff, getDescription is empty, and
     * getAvailableStacks always rebuilds through its second branch.
     */
    GtoexGoodStuffCell(GtoexKeyStorage keys) {
        this.stack = null;
        this.keys = keys;
    }
    
    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long startTime = System.nanoTime();
        

        // Delete mode rejects everything. It is checked before the preconditions, so even invalid
        // arguments just get 0 here.
        if (getIsDeleteMode()) {
            long endTime = System.nanoTime();
            long duration = (endTime - startTime) / 1_000_000;
            if (duration > 100) {
                LOGGER.warn("[GTOEX Performance] insert operation took {}ms for {}", duration, what);
            }
            return 0;
        }
        
        MEStorage.checkPreconditions(what, amount, mode, source);
        
        if (amount == 0) {
            long endTime = System.nanoTime();
            long duration = (endTime - startTime) / 1_000_000;
            if (duration > 100) {
                LOGGER.warn("[GTOEX Performance] insert operation took {}ms for {}", duration, what);
            }
            return 0;
        }
        
        // An item that is itself a storage cell is refused when that cell reports canFitInsideCell
        // false, as this class always does.
        if (what instanceof AEItemKey itemKey) {
            ItemStack itemStack = itemKey.toStack();
            StorageCell cellInv = StorageCells.getCellInventory(itemStack, null);
            if (cellInv != null && !cellInv.canFitInsideCell()) {
                long endTime = System.nanoTime();
                long duration = (endTime - startTime) / 1_000_000;
                if (duration > 100) {
                    LOGGER.warn("[GTOEX Performance] insert operation took {}ms for {}", duration, what);
                }
                return 0;
            }
        }
        

        // SIMULATE and MODULATE both report the whole amount as accepted, but only MODULATE adds
        // it and drops the listing cache so that the next getAvailableStacks rebuilds.
        if (mode == Actionable.MODULATE) {
            keys.add(what, BigInteger.valueOf(amount));


            clearAvailableStacksCache();
        }
        
        long endTime = System.nanoTime();
        long duration = (endTime - startTime) / 1_000_000;
        if (duration > 100) {
            LOGGER.warn("[GTOEX Performance] insert operation took {}ms for {}", duration, what);
        }
        
        return amount;
    }
    

    /**
     * Null means not yet computed. These flags are set on first use and cleared only by
     * clearDiskTypeCache, which runs after extract removes something, so a delete-mode change on
     * the stack is not seen before then.
     */
    private Boolean isGoodStuffCellCache = null;
    private Boolean isDeleteModeCache = null;
    
    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long startTime = System.nanoTime();
        
        MEStorage.checkPreconditions(what, amount, mode, source);
        
        if (amount == 0) {
            long endTime = System.nanoTime();
            long duration = (endTime - startTime) / 1_000_000;
            if (duration > 100) {
                LOGGER.warn("[GTOEX Performance] extract operation took {}ms for {}", duration, what);
            }
            return 0;
        }
        

        boolean isGoodStuffCell = getIsGoodStuffCell();
        boolean isDeleteMode = getIsDeleteMode();
    
        // In mode 1 a good-stuff cell hands out any request, in SIMULATE or MODULATE, without
        // checking or lowering what it holds.
        if (isGoodStuffCell && Config.goodStuffMode == 1) {
            long endTime = System.nanoTime();
            long duration = (endTime - startTime) / 1_000_000;
            if (duration > 100) {
                LOGGER.warn("[GTOEX Performance] extract operation took {}ms for {}", duration, what);
            }
            return amount;
        }

        // Keys the storage does not hold give 0 before the counted data is read.
        if (!this.keys.contains(what)) {
            long endTime = System.nanoTime();
            long duration = (endTime - startTime) / 1_000_000;
        if (duration > 100) {
                LOGGER.warn("[GTOEX Performance] extract operation took {}ms for {}", duration, what);
        }
            return 0;
        }
        
        GtoexCountedCellData countedData = this.keys.getData();
        
        // Any cell with counted data gives from what it stores; only a cell without it ends at the
        // 0 below.
        if (countedData != null) {
            BigInteger actualCount = countedData.getActualCount(what);
            if (actualCount.compareTo(BigInteger.ZERO) <= 0) {
                long endTime = System.nanoTime();
                long duration = (endTime - startTime) / 1_000_000;
                if (duration > 100) {
                    LOGGER.warn("[GTOEX Performance] extract operation took {}ms for {}", duration, what);
                }
                return 0;
            }
            
            // Outside delete mode, an infinite-state key of a good-stuff cell gives the full request
            // without lowering its count. In delete mode it is removed like any other key.
            boolean isInfinite = isGoodStuffCell && countedData.isInfiniteState(what);

            if (!isDeleteMode && isInfinite) {
                long endTime = System.nanoTime();
                long duration = (endTime - startTime) / 1_000_000;
                if (duration > 100) {
                    LOGGER.warn("[GTOEX Performance] extract operation took {}ms for {}", duration, what);
                }
                return amount;
            }

            // Never more than what is stored or requested: with 40 stored and 64 asked, 40 is
            // returned. The result fits in a long because it is at most amount.
            BigInteger actualExtract = actualCount.min(BigInteger.valueOf(amount));
            
            // Only a real removal changes storage and resets both caches; a SIMULATE call leaves
            // them as they are.
            if (mode == Actionable.MODULATE && actualExtract.compareTo(BigInteger.ZERO) > 0) {
                countedData.remove(what, actualExtract);



                clearDiskTypeCache();
                clearAvailableStacksCache();
            }
            
            long result = actualExtract.longValue();
            long endTime = System.nanoTime();
            long duration = (endTime - startTime) / 1_000_000;
            if (duration > 100) {
                LOGGER.warn("[GTOEX Performance] extract operation took {}ms for {}", duration, what);
            }
            
            return result;
        }
        
        long endTime = System.nanoTime();
        long duration = (endTime - startTime) / 1_000_000;
        if (duration > 100) {
            LOGGER.warn("[GTOEX Performance] extract operation took {}ms for {}", duration, what);
        }
        
        return 0;
    }
    
    /**
     * 获取缓存的值，如果缓存无效则重新计算
     */
    private boolean getIsGoodStuffCell() {
        if (isGoodStuffCellCache == null) {
            isGoodStuffCellCache = (stack != null && stack.m_41720_() instanceof GtoexDiskItem diskItem)
                    && diskItem.getType() == GtoexDiskType.GOOD_STUFF;
        }
        return isGoodStuffCellCache;
    }
    
    /**
     * 获取缓存的值，如果缓存无效则重新计算
     */
    private boolean getIsDeleteMode() {
        if (isDeleteModeCache == null) {
            isDeleteModeCache = getIsGoodStuffCell() && GtoexDiskItem.isDeleteMode(stack);
        }
        return isDeleteModeCache;
    }
    

    private void clearDiskTypeCache() {
        isGoodStuffCellCache = null;
        isDeleteModeCache = null;
    }
    

    /**
     * The listing cache is reused only while all of these still match: the same goodStuffMode, the
     * same delete flag, an age under five seconds, and the same key set.
     */
    private Map<AEKey, Long> availableStacksCache = null;
    private long lastCacheTimestamp = 0;
    private int lastGoodStuffMode = -1;
    private boolean lastDeleteMode = false;

    private Set<AEKey> lastCachedKeys = null;
    
    @Override
    public void getAvailableStacks(KeyCounter out) {
        long startTime = System.nanoTime();
        long currentTime = System.currentTimeMillis();
        

        boolean isDeleteMode = getIsDeleteMode();
        boolean cacheValid = availableStacksCache != null && 
                           lastGoodStuffMode == Config.goodStuffMode &&
                           lastDeleteMode == isDeleteMode &&
                           (currentTime - lastCacheTimestamp) < 5000 &&
                           checkCacheKeysConsistency();
        
        if (cacheValid) {
            for (Map.Entry<AEKey, Long> entry : availableStacksCache.entrySet()) {
                out.add(entry.getKey(), entry.getValue());
            }
            long endTime = System.nanoTime();
            long duration = (endTime - startTime) / 1_000_000;
            if (duration > 100) {
                LOGGER.warn("[GTOEX Performance] getAvailableStacks operation took {}ms (using cache)", duration);
            }
            return;
        }

        

        // With both a stack and counted data, amounts come from the stored counts; otherwise only
        // key presence is known, and amounts are set by the rules in the second branch.
        GtoexCountedCellData countedData = this.keys.getData();
        

        Map<AEKey, Long> tempCache = new HashMap<>();
        
        if (this.stack != null && countedData != null) {
            boolean isGoodStuffCell = getIsGoodStuffCell();
            
            for (var key : countedData.getStoredKeys()) {

                BigInteger actualCount = countedData.getActualCount(key);

                long longCount;
                
                // Per goodStuffMode: modes 1 and 2 list every key as Long.MAX_VALUE, mode 4 does
                // so only for keys GtoexGoodStuffTags marks as good stuff, mode 3 only for
                // infinite-state keys, and any other mode lists 0. The remaining keys show their
                // count capped at Long.MAX_VALUE.
                if (isGoodStuffCell) {

                    switch (Config.goodStuffMode) {
                        case 1:

                            longCount = Long.MAX_VALUE;
                            break;
                        case 2:
                        
                            longCount = Long.MAX_VALUE;
                            break;
                        case 4:

                            if (GtoexGoodStuffTags.isGoodStuff(key)) {

                                longCount = Long.MAX_VALUE;
                            } else {
                            
                                if (actualCount.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {

                                    longCount = Long.MAX_VALUE;
                                } else {

                                    longCount = actualCount.longValue();
                                }
                            }
                            break;
                        case 3:
                            if (countedData.isInfiniteState(key)) {

                                longCount = Long.MAX_VALUE;
                            } else {

                                if (actualCount.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {

                                    longCount = Long.MAX_VALUE;
                                } else {

                                    longCount = actualCount.longValue();
                                }
                            }
                            break;
                        default:
                            longCount = 0L;
                            break;
                    }
                } else {
                    
                    // BigInteger counts above the long range are clamped, so longValue never
                    // wraps.
                    if (actualCount.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {

                        longCount = Long.MAX_VALUE;
                    } else {

                        longCount = actualCount.longValue();
                    }
                }
                

                tempCache.put(key, longCount);

                out.add(key, longCount);
            }
    } else {
            // Without counted data each key is listed as 1. A good-stuff cell lists it as
            // Long.MAX_VALUE instead in mode 1 or 2, or in mode 4 when the key is tagged as good
            // stuff.
            boolean isGoodStuffCell = getIsGoodStuffCell();
            
            for (var key : this.keys.getKeys()) {

            
                long longCount;
                
                if (isGoodStuffCell) {

                    switch (Config.goodStuffMode) {
                        case 1:
                            longCount = Long.MAX_VALUE;
                            break;
                        case 2:
                        
                            longCount = Long.MAX_VALUE;
                            break;
                        case 4:

                            if (GtoexGoodStuffTags.isGoodStuff(key)) {

                                longCount = Long.MAX_VALUE;
                            } else {
                            
                                longCount = 1L;
                            }
                            break;
                        default:
                        
                            longCount = 1L;
                            break;
                    }
                } else {

                    longCount = 1L;
                }
                

                tempCache.put(key, longCount);

                out.add(key, longCount);
        }
        }
        

        this.availableStacksCache = tempCache;
        // This is a view of tempCache, so it holds exactly the keys just listed.
        this.lastCachedKeys = tempCache.keySet();
        this.lastCacheTimestamp = currentTime;
        this.lastGoodStuffMode = Config.goodStuffMode;
        this.lastDeleteMode = isDeleteMode;
        
        long endTime = System.nanoTime();
        long duration = (endTime - startTime) / 1_000_000;
        if (duration > 100) {
            LOGGER.warn("[GTOEX Performance] getAvailableStacks operation took {}ms (recalculated)", duration);
        }
    }
    

    /**
     * Also zeroes the timestamp; the disk-type flags are left alone.
     */
    public void clearAvailableStacksCache() {
        this.availableStacksCache = null;
        this.lastCachedKeys = null;
        this.lastCacheTimestamp = 0;
    }
    

    /**
     * The key sets match when their sizes are equal and one contains all of the other; any added
     * or removed key forces a rebuild.
     */
    private boolean checkCacheKeysConsistency() {
        if (availableStacksCache == null || lastCachedKeys == null) {
        return false;
    }

        Set<AEKey> actualKeys = this.keys.getKeys();
        

        return actualKeys.size() == lastCachedKeys.size() && 
               actualKeys.containsAll(lastCachedKeys);
    }
    
    @Override
    public boolean isPreferredStorageFor(AEKey input, IActionSource source) {

        // Computed here from the stack directly, not through the cached flag.
        boolean isGoodStuffCell = this.stack != null && (this.stack.m_41720_() instanceof GtoexDiskItem diskItem) 
                && diskItem.getType() == GtoexDiskType.GOOD_STUFF;
        
        // Mode 1 makes a good-stuff cell preferred for every key; otherwise it is preferred only
        // for keys it already holds.
        if (isGoodStuffCell && Config.goodStuffMode == 1) {
            return true;
        }

        return this.keys.contains(input);
    }
    
    @Override
    public CellState getStatus() {
        // Only two states are reported: EMPTY with no keys, and TYPES_FULL as soon as any key is
        // stored.
        if (this.keys.getKeys().isEmpty()) {
            return CellState.EMPTY;
        } else {
            return CellState.TYPES_FULL;
        }
    }
    
    @Override
    public double getIdleDrain() {
        return 0.0;
    }
    
    @Override
    public boolean canFitInsideCell() {
        // Callers that check this, including insert above, refuse to take in a stack whose cell
        // reports false.
        return false;
    }
    
    public Component getDescription() {
        if (this.stack == null) {
            // A cell built without a stack has an empty description.
            return Component.m_237113_("");
        }
        return this.stack.m_41786_();
    }
    
    public void persist() {
        // Writes are held in GtoexKeyStorage, and this only asks it to save them.
        this.keys.persist();
    }
}
