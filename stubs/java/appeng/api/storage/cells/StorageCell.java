// Stand-in for AE2's StorageCell (host stub for the GTOEX build): the storage a cell item holds.
package appeng.api.storage.cells;

import appeng.api.storage.MEStorage;

public interface StorageCell extends MEStorage {
    CellState getStatus();

    double getIdleDrain();

    // Whether this cell may itself be stored inside another cell.
    boolean canFitInsideCell();

    // Writes pending changes to the cell's item stack.
    void persist();
}
