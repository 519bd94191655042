// Stand-in for Minecraft's ItemLike (host stub for the GTOEX build): anything that stands for an item.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
