// Stand-in for Minecraft's Font (host stub for the GTOEX build): measures text, 6 px per narrow char, 9 per wide (CJK) char.
package net.minecraft.client.gui;

public class Font {
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePoints().map(c -> c >= 0x1100 ? 9 : 6).sum();
    }
}
