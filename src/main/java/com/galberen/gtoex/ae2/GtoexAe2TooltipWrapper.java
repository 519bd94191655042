/*
 * Adds matching tag lines to the tooltips of AE2 item and fluid keys by replacing their render
 * handlers in the private static renderers map of AEKeyRendering. init reads that map by
 * reflection and returns early if it is null, empty, or both entries are already wrapped.
 * Otherwise it wraps each entry in a copy and writes the copy back to the field, so the live map
 * is swapped in one write rather than changed in place. Each TaggingRenderHandler passes drawing
 * and display names straight to the handler it replaced and changes only getTooltip. A reflection
 * failure is logged as a warning, and the field is then not written.
 */
package com.galberen.gtoex.ae2;

import appeng.api.client.AEKeyRenderHandler;
import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public final class GtoexAe2TooltipWrapper {
    private static final Logger LOGGER = LogUtils.getLogger();

    private GtoexAe2TooltipWrapper() {
    }

    /**
     * Repeated calls are harmless: the early check covers the case where both entries are wrapped,
     * and wrap skips any single entry that is already wrapped, so wrappers never nest.
     */
    public static void init() {
        try {
            Field field = AEKeyRendering.class.getDeclaredField("renderers");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<AEKeyType, AEKeyRenderHandler<?>> current = (Map<AEKeyType, AEKeyRenderHandler<?>>) field.get(null);
            if (current == null || current.isEmpty()) {
                return;
            }
            // Check if already wrapped
            if (current.get(AEKeyType.items()) instanceof TaggingRenderHandler
                    && current.get(AEKeyType.fluids()) instanceof TaggingRenderHandler) {
                return;
            }
            // The copy compares keys by identity. Lookups still work because items() and fluids()
            // return the same AEKeyType objects used to find the entries in the check above.
            Map<AEKeyType, AEKeyRenderHandler<?>> copy = new IdentityHashMap<>(current);
            wrap(copy, AEKeyType.items(), AEItemKey.class);
            wrap(copy, AEKeyType.fluids(), AEFluidKey.class);
            field.set(null, copy);
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Failed to wrap AE2 renderers for GTOEX tooltips", e);
        }
    }

    /**
     * Does nothing when the type has no handler or its handler is already a TaggingRenderHandler.
     * Otherwise it puts a wrapper around the existing handler under the same type key.
     */
    @SuppressWarnings("unchecked")
    private static <T extends AEKey> void wrap(Map<AEKeyType, AEKeyRenderHandler<?>> map,
                                               AEKeyType type,
                                               Class<T> keyClass) {
        AEKeyRenderHandler<?> raw = map.get(type);
        if (raw == null || raw instanceof TaggingRenderHandler) {
            return;
        }
        AEKeyRenderHandler<T> handler = (AEKeyRenderHandler<T>) raw;
        map.put(type, new TaggingRenderHandler<>(handler));
    }

    /**
     * Wraps one AE2 handler. Every rendering and naming call goes to delegate unchanged, so the
     * only visible difference is the extra tooltip lines.
     */
    private static final class TaggingRenderHandler<T extends AEKey> implements AEKeyRenderHandler<T> {
        private final AEKeyRenderHandler<T> delegate;

        private TaggingRenderHandler(AEKeyRenderHandler<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void drawInGui(Minecraft minecraft,
                              GuiGraphics guiGraphics,
                              int x,
                              int y,
                              T what) {
            delegate.drawInGui(minecraft, guiGraphics, x, y, what);
        }

        @Override
        public void drawOnBlockFace(PoseStack poseStack,
                                    MultiBufferSource buffers,
                                    T what,
                                    float scale,
                                    int combinedLightIn,
                                    Level level) {
            delegate.drawOnBlockFace(poseStack, buffers, what, scale, combinedLightIn, level);
        }

        @Override
        public Component getDisplayName(T stack) {
            return delegate.getDisplayName(stack);
        }

        @Override
        public List<Component> getTooltip(T stack) {
            // The delegate's list goes into a new ArrayList before anything is appended. The
            // returned list may not be modifiable, and this way the delegate's own list is never
            // changed.
            List<Component> tooltip = new ArrayList<>(delegate.getTooltip(stack));
            // The result of Screen.m_96638_() is passed through to the helper as its third
            // argument. The helper decides which lines to append to the copied list.
            GtoexTooltipHelper.appendMatchingTags(tooltip, stack, Screen.m_96638_());
            return tooltip;
        }
    }
}
