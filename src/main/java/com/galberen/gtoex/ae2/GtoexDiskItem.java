/*
 * Implements the disk item for both disk types: it keeps a delete-mode flag on each stack, lets a
 * good-stuff disk toggle that flag on use, and builds the tooltip and an animated display name.
 * The static colorOffset is advanced by the client tick handler and read by m_7626_ through
 * getDynamicColorCode, so the name's formatting prefix changes over time. The tooltip reads the
 * stored contents through GtoexCellHandler and GtoexCountedCellData and summarises them with
 * formatStorageCapacity and formatTypeCount. Whether delete mode can be toggled or shown depends
 * on Config.goodStuffMode, checked through isDeleteModeDisabled.
 */
package com.galberen.gtoex.ae2;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.StorageCell;

import com.galberen.gtoex.Config;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

public class GtoexDiskItem extends Item {

    private final GtoexDiskType type;
    
    /**
     * Shared by every disk item. Only the client tick handler below changes it, by one step per
     * tick in phase START, and getDynamicColorCode reads it modulo 100.
     */
    private static int colorOffset = 0;
    
    /**
     * Key under which the delete-mode flag is kept, so the flag belongs to each stack, not to the
     * item type.
     */
    private static final String NBT_DELETE_MODE = "gtoex_delete_mode";
    
    @Mod.EventBusSubscriber(modid = "gtoex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ClientEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.START) {

                colorOffset++;
            }
        }
    }
    
    public GtoexDiskItem(GtoexDiskType type, Properties properties) {
        super(properties);
        this.type = type;
    }
    
    public GtoexDiskType getType() {
        return type;
    }
    
    public static boolean isDeleteMode(ItemStack stack) {
        return stack.m_41784_().m_128471_(NBT_DELETE_MODE);
    }
    
    public static void setDeleteMode(ItemStack stack, boolean deleteMode) {
        stack.m_41784_().m_128379_(NBT_DELETE_MODE, deleteMode);
    }
    
    /**
     * Returns the value just written, so callers can report the new mode without reading it again.
     */
    public static boolean toggleDeleteMode(ItemStack stack) {
        boolean newMode = !isDeleteMode(stack);
        setDeleteMode(stack, newMode);
        return newMode;
    }
    
    public static boolean isDeleteModeDisabled() {

        // Delete mode can be neither toggled nor shown when goodStuffMode is 1 or 4; every other
        // value allows it.
        return Config.goodStuffMode == 1 || Config.goodStuffMode == 4;
    }
    
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        
        // Only a GOOD_STUFF disk held in the main hand while player.m_6047_() is true toggles the
        // mode; every other use falls through to the default behaviour.
        if (this.type == GtoexDiskType.GOOD_STUFF && player.m_6047_() && hand == InteractionHand.MAIN_HAND) {

            if (isDeleteModeDisabled()) {

                return super.m_7203_(level, player, hand);
            }
            
            // The toggle runs on whichever side calls this method; only the message below is
            // limited to the side where level.f_46443_ is true.
            boolean newMode = toggleDeleteMode(stack);
            
            if (level.f_46443_) {
                String modeText = newMode ? "删除模式" : "正常模式";
                player.m_5661_(Component.m_237113_("当前功能模式：" + modeText), true);
            }
            
            return InteractionResultHolder.m_19090_(stack);
        }
        
        return super.m_7203_(level, player, hand);
    }
    
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        

        // The INFINITE disk gets only its flavour line here. Every other type also gets the mode
        // line, and only while isDeleteModeDisabled is false.
        if (type == GtoexDiskType.INFINITE) {
            tooltip.add(Component.m_237113_("——绝对存储的现实投影，\"有限\"已被定义为非法其存在本身，即是对熵增的终极否定"));
        } else {

            tooltip.add(Component.m_237113_("——无限存储的精选集合，只收纳宇宙间最珍贵的物品与流体，是收藏家的终极梦想"));
            

            if (!isDeleteModeDisabled()) {
                String modeText = isDeleteMode(stack) ? "删除模式" : "正常模式";
                // The label is grey, then the mode text is bold, with one colour for delete mode
                // and another for normal mode.
                Component modeComponent = Component.m_237113_("当前功能模式：").m_130938_(style -> style.m_178520_(0xAAAAAA))
                    .m_7220_(Component.m_237113_(modeText).m_130938_(style -> style.m_178520_(isDeleteMode(stack) ? 0xFF5555 : 0x55FF55).m_131136_(true)));
                tooltip.add(modeComponent);
            }
        }
        


        // When every good-stuff tag is enabled the method returns here, so such a disk shows
        // neither the tag summary nor the storage summary. Otherwise the tag list is shown in full
        // only while Screen.m_96638_() is true.
        if (type == GtoexDiskType.GOOD_STUFF) {
            if (GtoexGoodStuffTags.isAllEnabled()) {
                return;
            } else {
                boolean showAll = Screen.m_96638_();
                GtoexTooltipHelper.appendTagSummary(tooltip, "Good-stuff tags", GtoexGoodStuffTags.getAllTagLabels(), showAll);
            }
        }
        

        appendStorageContent(stack, tooltip);
    }
    

    private void appendStorageContent(ItemStack stack, List<Component> tooltip) {

        GtoexCellHandler cellHandler = new GtoexCellHandler();
        

        // The cell is opened without a save host; a null cell leaves the tooltip with no storage
        // section.
        StorageCell cell = cellHandler.getCellInventory(stack, null);
        if (cell == null) {

            return;
        }

        KeyCounter keyCounter = new KeyCounter();
        cell.getAvailableStacks(keyCounter);
        

        long itemCount = 0;
        long fluidCount = 0;

        int itemTypes = 0;
        int fluidTypes = 0;
        

        GtoexCountedCellData cellData = new GtoexCountedCellData(stack, null);
        

        for (var key : keyCounter.keySet()) {
            long amount = keyCounter.get(key);
            

            // On a good-stuff disk an infinite-state key counts as Config.goodStuffItemThreshold
            // rather than the amount the cell reports; a threshold of 1000 makes such a key add
            // 1000 to the item or fluid total.
            if (type == GtoexDiskType.GOOD_STUFF) {

                if (cellData.isInfiniteState(key)) {

                    amount = Config.goodStuffItemThreshold;

                }
            }
            
            // Keys that are neither items nor fluids add to no count and no type total.
            if (key instanceof AEItemKey) {
                itemCount += amount;

                itemTypes++;
            } else if (key instanceof AEFluidKey) {
                fluidCount += amount;

                fluidTypes++;
            }
        }
        

        long totalCapacity = itemCount + fluidCount;
        

        tooltip.add(Component.m_237115_("tooltip.gtoex.storage_summary"));
        

        tooltip.add(Component.m_237110_("总存储容量: %s", formatStorageCapacity(totalCapacity)));
        

        // Good-stuff disks show type counts only; other disks also show item and fluid amounts.
        // Every limit is shown as the infinity sign.
        if (type == GtoexDiskType.GOOD_STUFF) {
            tooltip.add(Component.m_237110_("tooltip.gtoex.item_types", formatTypeCount(itemTypes), "∞"));
            
            tooltip.add(Component.m_237110_("tooltip.gtoex.fluid_types", formatTypeCount(fluidTypes), "∞"));
        } else {

            tooltip.add(Component.m_237110_("tooltip.gtoex.item_count", formatStorageCapacity(itemCount), "∞"));
            
            tooltip.add(Component.m_237110_("tooltip.gtoex.fluid_count", formatStorageCapacity(fluidCount), "∞"));
            
            tooltip.add(Component.m_237110_("tooltip.gtoex.item_types", formatTypeCount(itemTypes), "∞"));
            
            tooltip.add(Component.m_237110_("tooltip.gtoex.fluid_types", formatTypeCount(fluidTypes), "∞"));
        }
    }
    

    private String formatNumber(long number) {
        if (number >= 100000000) {

            return String.format("%.2e", (double) number);
        }

        return Long.toString(number);
    }
    

    private String formatStorageCapacity(long capacity) {
        if (capacity == 0) {
            return "0";
        }
        

        String[] prefixes = {"", "K", "M", "G", "T", "P"};
        long[] factors = {1L, 1000L, 1000000L, 1000000000L, 1000000000000L, 1000000000000000L};
        
        int index = 0;
        // Keeps the largest factor not above capacity and stops at the first larger one. For
        // example, 2,500,000 reaches index 2 and formats as 2.50M, while 999 stays at index 0 and
        // gives 999.00.
        for (int i = 1; i < prefixes.length; i++) {
            if (capacity >= factors[i]) {
                index = i;
            } else {
                break;
            }
        }
        
        double formattedValue = (double) capacity / factors[index];
        return String.format("%.2f%s", formattedValue, prefixes[index]);
    }
    

    private String formatTypeCount(int count) {
        // Counts up to 10000 stay plain; larger ones go through formatStorageCapacity, so 12345
        // becomes 12.35K.
        if (count <= 10000) {

            return Integer.toString(count);
        } else {

            return formatStorageCapacity(count);
        }
    }
    
    @Override
    public Component m_7626_(ItemStack stack) {
        // The name is flattened to plain text and rebuilt with a formatting prefix and a trailing
        // reset, so any styling on the base name is lost.
        String originalName = super.m_7626_(stack).getString();
        

        return Component.m_237113_(getDynamicColorCode() + originalName + "§r");
    }
    

    private String getDynamicColorCode() {

        // A cycle of 100 steps is split into four bands of 25; for example, colorOffset 130 gives
        // 30, which falls in the second band.
        int currentOffset = colorOffset % 100;

        // INFINITE disks draw from one set of four prefixes, and every other type draws from the
        // other set.
        if (type == GtoexDiskType.INFINITE) {

            return getDarkMysteryColor(currentOffset);
        } else {

            return getVibrantGoldenColor(currentOffset);
        }
    }
    

    /**
     * Each branch returns a fixed formatting-code prefix that starts with a reset and ends with
     * bold.
     */
    private String getDarkMysteryColor(int offset) {
        if (offset < 25) {
            return "\u00A7r\u00A75\u00A7l";
        } else if (offset < 50) {
            return "\u00A7r\u00A79\u00A7l";
        } else if (offset < 75) {
            return "\u00A7r\u00A73\u00A7l";
        } else {
            return "\u00A7r\u00A7d\u00A7l";
        }
    }
    

    /**
     * Uses the same four bands as getDarkMysteryColor with a different set of prefixes.
     */
    private String getVibrantGoldenColor(int offset) {
        if (offset < 25) {
            return "\u00A7r\u00A76\u00A7l";
        } else if (offset < 50) {
            return "\u00A7r\u00A7e\u00A7l";
        } else if (offset < 75) {
            return "\u00A7r\u00A7c\u00A7l";
        } else {
            return "\u00A7r\u00A7a\u00A7l";
        }
    }
}
