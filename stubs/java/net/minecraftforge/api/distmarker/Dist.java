// Stand-in for Forge's Dist (host stub for the GTOEX build): the physical side.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
