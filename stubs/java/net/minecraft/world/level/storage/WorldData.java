// Stand-in for Minecraft's WorldData (host stub for the GTOEX build): the saved world settings; here only the name.
package net.minecraft.world.level.storage;

public interface WorldData {
    String m_5462_();
}
