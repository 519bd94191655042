// Stand-in for Minecraft's Style (host stub for the GTOEX build): an immutable colour and bold flag kept on a component.
package net.minecraft.network.chat;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style f_131099_ = new Style(null, null);

    @Nullable
    private final Integer color;
    @Nullable
    private final Boolean bold;

    private Style(@Nullable Integer color, @Nullable Boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold);
    }

    public Style m_131136_(@Nullable Boolean bold) {
        return new Style(color, bold);
    }

    // Host hooks: the RGB colour (null when unset) and whether the text is bold.
    @Nullable
    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style other && Objects.equals(other.color, color) && Objects.equals(other.bold, bold);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + ", bold=" + bold + "}";
    }
}
