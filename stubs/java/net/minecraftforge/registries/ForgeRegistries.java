// Stand-in for Forge's ForgeRegistries (host stub for the GTOEX build): Forge views of the vanilla item and fluid
// registries (same entries as BuiltInRegistries).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = wrap(Registries.f_256913_, BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<Fluid> FLUIDS = wrap(Registries.f_256808_, BuiltInRegistries.f_257020_);

    private static <V> IForgeRegistry<V> wrap(ResourceKey<Registry<V>> key, Registry<V> registry) {
        return new IForgeRegistry<>() {
            @Override
            public ResourceKey<Registry<V>> getRegistryKey() {
                return key;
            }

            @Override
            public ResourceLocation getKey(V value) {
                return registry.m_7981_(value);
            }
        };
    }
}
