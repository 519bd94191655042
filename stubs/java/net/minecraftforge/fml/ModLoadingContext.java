// Stand-in for Forge's ModLoadingContext (host stub for the GTOEX build): registrations for the mod being loaded.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * One shared instance here; Forge keeps a separate context per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private volatile ModContainer active;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        if (active == null) throw new IllegalStateException("No mod is being loaded");
        return active;
    }

    void setActiveContainer(ModContainer container) {
        active = container;
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> supplier) {
        getActiveContainer().registerExtensionPoint(point, supplier);
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        getActiveContainer().addConfig(new ModConfig(type, spec, getActiveContainer(), fileName));
    }
}
