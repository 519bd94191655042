// Stand-in for Minecraft's NarrationElementOutput (host stub for the GTOEX build): an empty shell, no narrator.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
