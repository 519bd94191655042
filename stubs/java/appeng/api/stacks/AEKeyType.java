// Stand-in for AE2's AEKeyType (host stub for the GTOEX build): the item and fluid key types, with their saved ids.
package appeng.api.stacks;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public final class AEKeyType {
    private static final AEKeyType ITEMS = new AEKeyType("ae2:i", 1, AEItemKey::fromTag);
    private static final AEKeyType FLUIDS = new AEKeyType("ae2:f", 1000, AEFluidKey::fromTag);

    private final String id;
    private final int amountPerUnit;
    private final Function<CompoundTag, AEKey> loader;

    private AEKeyType(String id, int amountPerUnit, Function<CompoundTag, AEKey> loader) {
        this.id = id;
        this.amountPerUnit = amountPerUnit;
        this.loader = loader;
    }

    public static AEKeyType items() {
        return ITEMS;
    }

    public static AEKeyType fluids() {
        return FLUIDS;
    }

    String id() {
        return id;
    }

    int amountPerUnit() {
        return amountPerUnit;
    }

    /**
     * Only these two ids resolve; AE2 looks ids up in a key-type registry that other mods can
     * extend.
     */
    static AEKeyType byId(String id) {
        return ITEMS.id.equals(id) ? ITEMS : FLUIDS.id.equals(id) ? FLUIDS : null;
    }

    AEKey load(CompoundTag tag) {
        return loader.apply(tag);
    }

    @Override
    public String toString() {
        return id;
    }
}
