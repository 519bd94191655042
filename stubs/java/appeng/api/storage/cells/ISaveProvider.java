// Stand-in for AE2's ISaveProvider (host stub for the GTOEX build): the drive told that a cell changed.
package appeng.api.storage.cells;

public interface ISaveProvider {
    void saveChanges();
}
