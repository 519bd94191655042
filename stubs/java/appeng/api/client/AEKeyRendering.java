// Stand-in for AE2's AEKeyRendering (host stub for the GTOEX build): the render handler per key type; nothing is drawn.
package appeng.api.client;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public final class AEKeyRendering {
    // Read and replaced by reflection (GTOEX's tooltip wrapper), so it stays non-final under this name.
    private static volatile Map<AEKeyType, AEKeyRenderHandler<?>> renderers = new IdentityHashMap<>();

    static {
        renderers.put(AEKeyType.items(), new ItemHandler());
        renderers.put(AEKeyType.fluids(), new FluidHandler());
    }

    @SuppressWarnings("unchecked")
    private static <T extends AEKey> AEKeyRenderHandler<T> handler(T what) {
        AEKeyRenderHandler<?> handler = renderers.get(what.getType());
        if (handler == null) {
            throw new IllegalArgumentException("No render handler for key type " + what.getType());
        }
        return (AEKeyRenderHandler<T>) handler;
    }

    // The tooltip an ME terminal shows for a key.
    public static List<Component> getTooltip(AEKey what) {
        return handler(what).getTooltip(what);
    }

    private static final class ItemHandler implements AEKeyRenderHandler<AEItemKey> {
        /**
         * Both handlers here draw nothing in a GUI or on a block face, whereas AE2's item and
         * fluid handlers render the stack.
         */
        @Override
        public void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, AEItemKey stack) {
        }

        @Override
        public void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, AEItemKey what, float scale,
                                    int combinedLight, Level level) {
        }

        @Override
        public Component getDisplayName(AEItemKey stack) {
            return stack.toStack().m_41786_();
        }
    }

    private static final class FluidHandler implements AEKeyRenderHandler<AEFluidKey> {
        @Override
        public void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, AEFluidKey stack) {
        }

        @Override
        public void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, AEFluidKey what, float scale,
                                    int combinedLight, Level level) {
        }

        @Override
        public Component getDisplayName(AEFluidKey stack) {
            return stack.getFluid().getFluidType().getDescription();
        }
    }
}
