// Stand-in for Minecraft's Style (host stub for the GTOEX build): an immutable colour and bold flag kept on a component.
package net.minecraft.network.chat;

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
}
