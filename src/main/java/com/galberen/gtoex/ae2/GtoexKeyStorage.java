/*
 * Contract for a per-stack record of AE keys and BigInteger amounts, backed by a
 * GtoexCountedCellData and saved through persist.
 */
package com.galberen.gtoex.ae2;

import appeng.api.stacks.AEKey;

import java.math.BigInteger;
import java.util.Set;

public interface GtoexKeyStorage {
    boolean contains(AEKey key);

    void remember(AEKey key);

    void add(AEKey key, BigInteger amount);

    Set<AEKey> getKeys();

    void persist();

    GtoexCountedCellData getData();
}
