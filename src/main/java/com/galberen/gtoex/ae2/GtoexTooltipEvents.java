/*
 * On the client only, adds a good-stuff summary to an item's tooltip when GtoexGoodStuffTags
 * returns at least one label for the stack's AE key.
 */
package com.galberen.gtoex.ae2;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "gtoex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GtoexTooltipEvents {
    private GtoexTooltipEvents() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Skips stacks for which m_41619_ is true, as well as stacks that AEItemKey.of turns into
        // null.
        if (stack.m_41619_()) {
            return;
        }
        AEKey key = AEItemKey.of(stack);
        if (key == null) {
            return;
        }
        List<String> tags = GtoexGoodStuffTags.getMatchingTagLabels(key);
        if (tags.isEmpty()) {
            return;
        }
        // Screen.m_96638_() is passed as showAll, choosing between the full label list and a
        // one-line count.
        GtoexTooltipHelper.appendTagSummary(event.getToolTip(), "Good-stuff tags", tags, Screen.m_96638_());
    }
}
