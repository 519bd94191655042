// Stand-in for Minecraft's StringTag (host stub for the GTOEX build): an NBT string (type 8).
package net.minecraft.nbt;

/**
 * Always double-quotes; Minecraft single-quotes text whose first quote character is a double
 * quote.
 */
public final class StringTag implements Tag {
    final String value;

    StringTag(String value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
