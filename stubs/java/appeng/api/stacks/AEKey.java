// Stand-in for AE2's AEKey (host stub for the GTOEX build): a storable kind of thing, saved to and read from NBT.
package appeng.api.stacks;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public abstract class AEKey {
    private static final String TYPE = "#c";
    private static final String ID = "id";
    private static final String NBT = "tag";

    public abstract AEKeyType getType();

    public abstract ResourceLocation getId();

    public abstract boolean isTagged(TagKey<?> tag);

    @Nullable
    abstract CompoundTag nbt();

    public final CompoundTag toTagGeneric() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(TYPE, getType().id());
        tag.m_128359_(ID, getId().toString());
        if (nbt() != null) {
            tag.m_128365_(NBT, nbt().m_6426_());
        }
        return tag;
    }

    // Unknown types, unknown ids and unreadable entries give null.
    @Nullable
    public static AEKey fromTagGeneric(CompoundTag tag) {
        if (tag == null) {
            return null;
        }
        AEKeyType type = AEKeyType.byId(tag.m_128461_(TYPE));
        if (type == null) {
            return null;
        }
        try {
            return type.load(tag);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // Reads the id and optional NBT written by toTagGeneric; null when the id is not a valid location.
    @Nullable
    static ResourceLocation readId(CompoundTag tag) {
        return ResourceLocation.m_135820_(tag.m_128461_(ID));
    }

    @Nullable
    static CompoundTag readNbt(CompoundTag tag) {
        return tag.m_128441_(NBT) ? copyNbt(tag.m_128469_(NBT)) : null;
    }

    // Keys own a private copy of their NBT; an empty tag counts as none.
    @Nullable
    static CompoundTag copyNbt(@Nullable CompoundTag tag) {
        return tag == null || tag.m_128456_() ? null : tag.m_6426_();
    }

    // FULL: the whole amount (fluids in buckets, "B").
    public String formatAmount(long amount, AmountFormat format) {
        int perUnit = getType().amountPerUnit();
        BigDecimal value = BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(perUnit));
        String text = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
        return perUnit == 1 ? text : text + " B";
    }

    @Override
    public String toString() {
        return getId() + (nbt() == null ? "" : nbt().toString());
    }
}
