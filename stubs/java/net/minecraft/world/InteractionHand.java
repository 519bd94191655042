// Stand-in for Minecraft's InteractionHand (host stub for the GTOEX build).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
