// Stand-in for Minecraft's Items (host stub for the GTOEX build): a few vanilla items, registered (and tagged) here.
// Others are reached by id: BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("diamond")).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers a few vanilla items when the class loads and puts their tags straight onto the
 * registry; only air and the empty bucket get fields.
 */
public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42446_ = register("bucket", new BucketItem(() -> Fluids.f_76191_, new Item.Properties().m_41487_(16)));

    static {
        register("water_bucket", new BucketItem(() -> Fluids.f_76193_, new Item.Properties().m_41487_(1)));
        register("lava_bucket", new BucketItem(() -> Fluids.f_76195_, new Item.Properties().m_41487_(1)));
        register("stone", new Item(new Item.Properties()));
        register("diamond", new Item(new Item.Properties()));
        register("iron_ingot", new Item(new Item.Properties()));
        register("iron_ore", new Item(new Item.Properties()), "minecraft:iron_ores", "forge:ores", "forge:ores/iron");
        register("raw_iron", new Item(new Item.Properties()), "forge:raw_materials", "forge:raw_materials/iron");
    }

    private static Item register(String name, Item item, String... tags) {
        BuiltInRegistries.f_257033_.register(new ResourceLocation(name), item);
        for (String tag : tags) {
            BuiltInRegistries.f_257033_.addTag(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(tag)), item);
        }
        return item;
    }
}
