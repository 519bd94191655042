// Stand-in for Forge's IFluidHandler (host stub for the GTOEX build): tanks that can be read and drained.
package net.minecraftforge.fluids.capability;

import net.minecraftforge.fluids.FluidStack;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE,
        SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }
    }

    int getTanks();

    FluidStack getFluidInTank(int tank);

    // Takes up to maxDrain mB out (only when EXECUTE) and returns what was, or would be, taken.
    FluidStack drain(int maxDrain, FluidAction action);
}
