// Stand-in for Minecraft's EditBox (host stub for the GTOEX build): a one-line text field with cursor, typing and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = active && visible && button == 0 && m_5953_(mouseX, mouseY);
        m_93692_(inside);
        if (inside) {
            int rel = (int) mouseX - x - 4, i = 0;
            while (i < value.length() && font.m_92895_(value.substring(0, i + 1)) <= rel) i++;
            cursor = i;
        }
        return inside;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Unlike Minecraft, the section sign is accepted, and a full box returns false where
        // Minecraft still returns true.
        if (!visible || !focused || c < ' ' || c == 127 || value.length() >= maxLength) return false;
        value = value.substring(0, cursor) + c + value.substring(cursor);
        cursor++;
        changed();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!visible || !focused) return false;
        // Modifiers are ignored, so there is no shift selection, no control word steps and no copy
        // or paste as in Minecraft.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        // The whole value is drawn unclipped and unscrolled, and the cursor never blinks, unlike
        // Minecraft.
        g.m_280488_(font, value, x + 4, textY, 0xE0E0E0);
        if (focused) {
            g.m_280488_(font, "_", x + 4 + font.m_92895_(value.substring(0, cursor)), textY, 0xD0D0D0);
        }
    }
}
