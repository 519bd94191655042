// Stand-in for Minecraft's Tag (host stub for the GTOEX build): an NBT value with its type id.
package net.minecraft.nbt;

public interface Tag {
    // Type id as in the NBT format: 1 byte, 3 int, 4 long, 5 float, 8 string, 9 list, 10 compound, 11 int array.
    byte m_7060_();

    // Deep copy.
    Tag m_6426_();
}
