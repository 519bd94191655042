// Stand-in for Forge's IFluidHandlerItem (host stub for the GTOEX build): a fluid handler for an item container.
package net.minecraftforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    // The container as it is now (e.g. an empty bucket once a bucket has been drained).
    ItemStack getContainer();
}
