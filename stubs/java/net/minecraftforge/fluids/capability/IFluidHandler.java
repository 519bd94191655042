// Stand-in for Forge's IFluidHandler (host stub for the GTOEX build): tanks that can be read and drained.
package net.minecraftforge.fluids.capability;

import net.minecraftforge.fluids.FluidStack;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE
    }

    FluidStack getFluidInTank(int tank);

    // Takes up to maxDrain mB out and returns what was taken.
    FluidStack drain(int maxDrain, FluidAction action);
}
