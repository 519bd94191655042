// Stand-in for Minecraft's Fluid (host stub for the GTOEX build): a registered fluid with its Forge FluidType.
package net.minecraft.world.level.material;

import net.minecraftforge.fluids.FluidType;

public class Fluid {
    private final FluidType fluidType;

    public Fluid(FluidType fluidType) {
        this.fluidType = fluidType;
    }

    public FluidType getFluidType() {
        return fluidType;
    }
}
