/*
 * On each Forge tag update, clears the good-stuff key set and the per-key answers so the next
 * lookup rebuilds them against the new tags.
 */
package com.galberen.gtoex.ae2;

import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "gtoex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GtoexTagEvents {
    private GtoexTagEvents() {
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        GtoexGoodStuffTags.invalidateCaches();
    }
}
