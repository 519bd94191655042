// Stand-in for Minecraft's Fluids (host stub for the GTOEX build): the vanilla fluids, registered (and tagged) here.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.fluids.FluidType;

/**
 * Registers empty, water and lava, each with a FluidType named by its description id, and tags
 * them directly.
 */
public class Fluids {
    public static final Fluid f_76191_ = register("empty", "block.minecraft.air");
    public static final Fluid f_76193_ = register("water", "block.minecraft.water", "minecraft:water");
    public static final Fluid f_76195_ = register("lava", "block.minecraft.lava", "minecraft:lava");

    private static Fluid register(String name, String descriptionId, String... tags) {
        Fluid fluid = BuiltInRegistries.f_257020_.register(new ResourceLocation(name), new Fluid(new FluidType(descriptionId)));
        for (String tag : tags) {
            BuiltInRegistries.f_257020_.addTag(TagKey.m_203882_(Registries.f_256808_, new ResourceLocation(tag)), fluid);
        }
        return fluid;
    }
}
