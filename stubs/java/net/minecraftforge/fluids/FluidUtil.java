// Stand-in for Forge's FluidUtil (host stub for the GTOEX build): fluid handlers for bucket items.
package net.minecraftforge.fluids;

import java.util.Optional;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;

public class FluidUtil {
    // A handler over a one-item copy of the stack, or empty when the item holds no fluid.
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        // Only bucket items get a handler here; Forge asks the item's fluid capability, so other
        // fluid containers also get one there.
        if (stack.m_41720_() instanceof BucketItem) {
            ItemStack copy = stack.m_41777_();
            copy.m_41764_(1);
            return Optional.of(new BucketHandler(copy));
        }
        return Optional.empty();
    }

    private static final class BucketHandler implements IFluidHandlerItem {
        private ItemStack container;

        BucketHandler(ItemStack container) {
            this.container = container;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            if (tank == 0 && container.m_41720_() instanceof BucketItem bucket && bucket.getFluid() != Fluids.f_76191_) {
                return new FluidStack(bucket.getFluid(), 1000);
            }
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            FluidStack fluid = getFluidInTank(0);
            if (container.m_41613_() != 1 || maxDrain < 1000 || fluid.isEmpty()) {
                return FluidStack.EMPTY;
            }
            container = new ItemStack(Items.f_42446_);
            return fluid;
        }

        @Override
        public ItemStack getContainer() {
            return container;
        }
    }
}
