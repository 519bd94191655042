// Stand-in for Minecraft's numeric NBT tags (host stub for the GTOEX build): byte, int, long or float, by type id.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    final byte id;
    final Number value;

    NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    public String m_7916_() {
        return switch (id) {
            case 1 -> value + "b";
            case 4 -> value + "L";
            case 5 -> value + "f";
            default -> value.toString();
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && other.id == id && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return 31 * id + value.hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
