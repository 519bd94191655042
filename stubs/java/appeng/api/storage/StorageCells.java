// Stand-in for AE2's StorageCells (host stub for the GTOEX build): the registered cell handlers, asked in order.
package appeng.api.storage;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class StorageCells {
    private static final List<ICellHandler> HANDLERS = new CopyOnWriteArrayList<>();

    public static void addCellHandler(ICellHandler handler) {
        HANDLERS.add(Objects.requireNonNull(handler, "handler"));
    }

    // The first handler that takes the stack as a cell, or null.
    @Nullable
    public static ICellHandler getHandler(ItemStack is) {
        if (is == null || is.m_41619_()) {
            return null;
        }
        for (ICellHandler handler : HANDLERS) {
            if (handler.isCell(is)) {
                return handler;
            }
        }
        return null;
    }

    @Nullable
    public static StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider host) {
        ICellHandler handler = getHandler(is);
        return handler == null ? null : handler.getCellInventory(is, host);
    }
}
