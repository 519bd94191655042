// Stand-in for AE2's AEFluidKey (host stub for the GTOEX build): a fluid plus its NBT; amounts are in mB.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * Stores a non-empty fluid with its own copy of the NBT. Keys are equal when they share the fluid
 * instance and have equal NBT. fromTag gives null for an unknown or empty fluid instead of
 * throwing.
 */
public final class AEFluidKey extends AEKey {
    private final Fluid fluid;
    @Nullable
    private final CompoundTag tag;

    private AEFluidKey(Fluid fluid, @Nullable CompoundTag tag) {
        this.fluid = fluid;
        this.tag = tag;
    }

    public static AEFluidKey of(Fluid fluid) {
        return of(fluid, null);
    }

    public static AEFluidKey of(Fluid fluid, @Nullable CompoundTag tag) {
        if (fluid == null || fluid == Fluids.f_76191_) {
            throw new IllegalArgumentException("An AE fluid key needs a non-empty fluid");
        }
        return new AEFluidKey(fluid, copyNbt(tag));
    }

    @Nullable
    static AEFluidKey fromTag(CompoundTag data) {
        ResourceLocation id = readId(data);
        if (id == null || !BuiltInRegistries.f_257020_.m_7804_(id)) {
            return null;
        }
        Fluid fluid = BuiltInRegistries.f_257020_.m_7745_(id);
        return fluid == null || fluid == Fluids.f_76191_ ? null : new AEFluidKey(fluid, readNbt(data));
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.fluids();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.f_257020_.m_7981_(fluid);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isTagged(TagKey<?> tagKey) {
        boolean[] found = {false};
        BuiltInRegistries.f_257020_.m_203431_((TagKey<Fluid>) tagKey)
                .ifPresent(holders -> holders.forEach(holder -> found[0] |= holder.m_203334_() == fluid));
        return found[0];
    }

    @Override
    CompoundTag nbt() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEFluidKey other && other.fluid == fluid && Objects.equals(other.tag, tag);
    }

    @Override
    public int hashCode() {
        return 31 * fluid.hashCode() + Objects.hashCode(tag);
    }
}
