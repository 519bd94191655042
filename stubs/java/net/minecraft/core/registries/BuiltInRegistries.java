// Stand-in for Minecraft's BuiltInRegistries (host stub for the GTOEX build): the item, fluid and creative tab
// registries; the vanilla items and fluids (Items, Fluids) are registered when this class loads.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_, new ResourceLocation("air"));
    public static final Registry<Fluid> f_257020_ = new Registry<>(Registries.f_256808_, new ResourceLocation("empty"));
    private static final Registry<CreativeModeTab> CREATIVE_MODE_TABS = new Registry<>(Registries.f_279569_, null);
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = Map.of(
            Registries.f_256913_, f_257033_, Registries.f_256808_, f_257020_, Registries.f_279569_, CREATIVE_MODE_TABS);

    static {
        load(Items.class);
        load(Fluids.class);
    }

    private static void load(Class<?> bootstrap) {
        try {
            Class.forName(bootstrap.getName(), true, bootstrap.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // Host/stub hook: the registry for a key (item, fluid, creative_mode_tab), e.g.
    // get(Registries.f_279569_).m_7745_(new ResourceLocation("gtoex", "gtoex_tab")).
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> get(ResourceKey<? extends Registry<T>> key) {
        Registry<?> registry = BY_KEY.get(key);
        if (registry == null) {
            throw new IllegalArgumentException("No such registry: " + key);
        }
        return (Registry<T>) registry;
    }
}
