// Stand-in for Minecraft's GuiGraphics (host stub for the GTOEX build): records fills and text instead of rendering.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuiGraphics {
    /** One recorded draw: kind "fill" (x1,y1)-(x2,y2) or "text" at (x1,y1) ending at x2. */
    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        @Override
        public String toString() {
            return kind.equals("text")
                    ? String.format("text (%d,%d) #%06X \"%s\"", x1, y1, color & 0xFFFFFF, text)
                    : String.format("fill (%d,%d)-(%d,%d) #%08X", x1, y1, x2, y2, color);
        }
    }

    private final List<Draw> draws = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null));
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        if (text == null) return 0;
        int end = x + font.m_92895_(text);
        draws.add(new Draw("text", x, y, end, y + 9, color, text));
        return end;
    }

    // Host hooks: read what was drawn.
    public List<Draw> getDraws() {
        return Collections.unmodifiableList(draws);
    }

    public Draw findText(String text) {
        return draws.stream().filter(d -> d.kind().equals("text") && d.text().equals(text)).findFirst().orElse(null);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        draws.forEach(d -> sb.append(d).append('\n'));
        return sb.toString();
    }
}
