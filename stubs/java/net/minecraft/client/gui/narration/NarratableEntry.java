// Stand-in for Minecraft's NarratableEntry (host stub for the GTOEX build): narration priority and output.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    NarrationPriority m_142684_();

    void m_142291_(NarrationElementOutput output);

    enum NarrationPriority { NONE, HOVERED, FOCUSED }
}
