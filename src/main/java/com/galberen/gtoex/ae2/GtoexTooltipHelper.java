/*
 * Formats good-stuff labels into tooltip lines, either one line per label or a single count line.
 */
package com.galberen.gtoex.ae2;

import appeng.api.stacks.AEKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class GtoexTooltipHelper {
    private GtoexTooltipHelper() {
    }

    public static void appendTagSummary(List<Component> tooltip, String title, List<String> tags, boolean showAll) {
        if (tags.isEmpty()) {
            return;
        }
        // Example: with three labels and showAll true, the tooltip gets a title line plus three
        // lines starting with "- ". With showAll false, it gets one line, "Good-stuff tags: 3
        // (Hold Shift)".
        if (showAll) {
            tooltip.add(Component.m_237113_(title + ":"));
            for (String tag : tags) {
                tooltip.add(Component.m_237113_("- " + tag));
            }
        } else {
            tooltip.add(Component.m_237113_(title + ": " + tags.size() + " (Hold Shift)"));
        }
    }

    public static void appendMatchingTags(List<Component> tooltip, AEKey key, boolean showAll) {
        // Fetches the labels for the key and passes them on; an empty result adds no lines.
        List<String> tags = new ArrayList<>(GtoexGoodStuffTags.getMatchingTagLabels(key));
        appendTagSummary(tooltip, "Good-stuff tags", tags, showAll);
    }
}
