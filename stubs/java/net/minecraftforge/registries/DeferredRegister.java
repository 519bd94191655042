// Stand-in for Forge's DeferredRegister (host stub for the GTOEX build): queues entries and registers them when the
// mod bus it is attached to fires RegisterEvent.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final List<Entry<T>> entries = new ArrayList<>();

    private record Entry<T>(RegistryObject<? extends T> object, Supplier<? extends T> supplier) {
    }

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> registryKey, String modid) {
        return new DeferredRegister<>(registryKey, modid);
    }

    /**
     * No duplicate-name or too-late check here; Forge throws for a name registered twice or for an
     * entry added after RegisterEvent.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.add(new Entry<>(object, supplier));
        return object;
    }

    public void register(IEventBus bus) {
        bus.register(new EventDispatcher());
    }

    private final class EventDispatcher {
        @SubscribeEvent
        public void onRegister(RegisterEvent event) {
            for (Entry<T> entry : entries) {
                ResourceLocation id = entry.object().getId();
                event.register(registryKey, id, entry.supplier()::get);
                bind(entry.object(), BuiltInRegistries.get(registryKey).m_6612_(id).orElseThrow());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <I> void bind(RegistryObject<I> object, Object value) {
        object.bind((I) value);
    }
}
