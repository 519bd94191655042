// Stand-in for AE2's AEKeyRenderHandler (host stub for the GTOEX build): how one key type is drawn and named.
package appeng.api.client;

import java.util.List;

import appeng.api.stacks.AEKey;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public interface AEKeyRenderHandler<T extends AEKey> {
    void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, T stack);

    void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, T what, float scale, int combinedLight,
                         Level level);

    Component getDisplayName(T stack);

    default List<Component> getTooltip(T stack) {
        return List.of(getDisplayName(stack));
    }
}
