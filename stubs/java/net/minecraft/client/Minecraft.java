// Stand-in for Minecraft's client (host stub for the GTOEX build): current screen, font, shift state, input routing, client ticks.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public Screen f_91080_;
    private int guiWidth = 427, guiHeight = 240;
    private boolean shiftDown;

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    // Host hooks below: what the window, mouse and keyboard would do.
    public Screen getScreen() {
        return f_91080_;
    }

    public void setShiftDown(boolean down) {
        shiftDown = down;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }

    /** One client tick: posts ClientTickEvent START then END on the Forge bus. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public boolean click(double x, double y) {
        return f_91080_ != null && f_91080_.m_6375_(x, y, 0);
    }

    public boolean scroll(double x, double y, double delta) {
        return f_91080_ != null && f_91080_.m_6050_(x, y, delta);
    }

    /** GLFW key code, e.g. 259 backspace, 257 enter, 256 escape. */
    public boolean pressKey(int keyCode) {
        return f_91080_ != null && f_91080_.m_7933_(keyCode, 0, 0);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (f_91080_ != null) f_91080_.m_5534_(c, 0);
        }
    }

    /** Renders the current screen with the mouse at (mouseX, mouseY) and returns the recorded draws. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        if (f_91080_ != null) f_91080_.m_88315_(g, mouseX, mouseY, 0f);
        return g;
    }
}
