/*
 * Registers the GTOEX disks with AE2 as storage cells. isCell accepts non-empty stacks whose item
 * is a GtoexDiskItem. getCellInventory builds a fresh cell object of the class that matches the
 * disk's type.
 */
package com.galberen.gtoex.ae2;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class GtoexCellHandler implements ICellHandler {

    @Override
    public boolean isCell(ItemStack is) {
        return !is.m_41619_() && is.m_41720_() instanceof GtoexDiskItem;
    }

    @Override
    @Nullable
    public StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider host) {
        // The switch expression must cover every GtoexDiskType constant to compile. Stacks whose
        // item is not a GtoexDiskItem get null.
        if (is.m_41720_() instanceof GtoexDiskItem diskItem) {
            // Return appropriate cell based on actual disk type
            return switch (diskItem.getType()) {
                case INFINITE -> new GtoexInfiniteCell(is, host);
                case GOOD_STUFF -> new GtoexGoodStuffCell(is, host);
            };
        }
        return null;
    }
}
