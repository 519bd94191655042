// Stand-in for Forge's ModContainer (host stub for the GTOEX build): one loaded mod, its bus, configs and extensions.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Holds a mod's id, event bus, configs and extension suppliers; it is concrete and built from an
 * id alone, unlike Forge's abstract ModContainer, which is built from mod metadata.
 */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus = new EventBus();
    private final Map<Class<?>, Supplier<?>> extensions = new ConcurrentHashMap<>();
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    public void addConfig(ModConfig config) {
        configs.add(config);
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> supplier) {
        extensions.put(point, supplier);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> s = extensions.get(point);
        return s == null ? Optional.empty() : Optional.ofNullable(point.cast(s.get()));
    }
}
