/*
 * Registers two GtoexDiskItem items under the "gtoex" namespace, each with a different
 * GtoexDiskType. Field names and registry ids do not line up: VORACIOUS_DISK is stored under
 * "void_of_all_resonance" with INFINITE, while VOID_OF_INFINITE_RESONANCE is stored under
 * "void_of_infinite_resonance" with GOOD_STUFF.
 */
package com.galberen.gtoex.item;

import com.galberen.gtoex.ae2.GtoexDiskItem;
import com.galberen.gtoex.ae2.GtoexDiskType;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "gtoex");

    /**
     * This id is the target of the "voracious_disk" entry in GtoexItemMigrationManager's map, so
     * renaming it means changing that mapping too.
     */
    public static final RegistryObject<Item> VORACIOUS_DISK = ITEMS.register("void_of_all_resonance",
            () -> new GtoexDiskItem(GtoexDiskType.INFINITE,
                    new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VOID_OF_INFINITE_RESONANCE = ITEMS.register("void_of_infinite_resonance",
            () -> new GtoexDiskItem(GtoexDiskType.GOOD_STUFF,
                    new Item.Properties().m_41487_(1)));


    public static void register(IEventBus eventBus) {
        // Without this call none of the ITEMS entries are registered, and each get() on them
        // fails.
        ITEMS.register(eventBus);
    }
}
