// Stand-in for AE2's ICellHandler (host stub for the GTOEX build): turns an item stack into a storage cell.
package appeng.api.storage.cells;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface ICellHandler {
    boolean isCell(ItemStack is);

    @Nullable
    StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider host);
}
