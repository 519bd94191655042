// Stand-in for Minecraft's MultiBufferSource (host stub for the GTOEX build): an empty shell, nothing is rendered.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
