// Stand-in for Minecraft's TooltipFlag (host stub for the GTOEX build): whether advanced tooltips are on
// (a host passes e.g. `() -> false`).
package net.minecraft.world.item;

@FunctionalInterface
public interface TooltipFlag {
    boolean m_7050_();
}
