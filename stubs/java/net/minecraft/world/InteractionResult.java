// Stand-in for Minecraft's InteractionResult (host stub for the GTOEX build): the outcome of using an item.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS
}
