// Stand-in for Forge's mod loader (host stub for the GTOEX build): finds mods via META-INF/mods.toml, builds them, runs the lifecycle.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);

    private record FoundMod(ModContainer container, List<Class<?>> modClasses, List<Class<?>> subscribers) {}

    // Runs once per JVM; later calls do nothing.
    public static synchronized void loadMods(Dist side) {
        if (FMLEnvironment.dist != null) return;
        FMLEnvironment.dist = side;
        List<FoundMod> mods = new ArrayList<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            for (Enumeration<URL> e = cl.getResources("META-INF/mods.toml"); e.hasMoreElements(); ) {
                mods.addAll(scan(e.nextElement(), cl));
            }
        } catch (Exception e) {
            throw new RuntimeException("Mod discovery failed", e);
        }
        for (FoundMod m : mods) {
            ModList.get().add(m.container);
            withActive(m.container, () -> {
                for (Class<?> c : m.modClasses) {
                    try {
                        Constructor<?> ctor = c.getDeclaredConstructor();
                        ctor.setAccessible(true);
                        ctor.newInstance();
                    } catch (ReflectiveOperationException ex) {
                        throw new RuntimeException("Failed to construct mod " + m.container.getModId(), ex.getCause() != null ? ex.getCause() : ex);
                    }
                }
            });
            for (Class<?> c : m.subscribers) {
                Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? m.container.getEventBus() : MinecraftForge.EVENT_BUS).register(c);
            }
            LOGGER.info("Constructed mod {}", m.container.getModId());
        }
        postAll(mods, c -> c.getEventBus().post(new RegisterEvent()));
        postAll(mods, c -> c.getConfigs().forEach(ModConfig::load));
        // Mods get this one after another here, whereas Forge dispatches FMLCommonSetupEvent to
        // mods in parallel.
        postAll(mods, c -> c.getEventBus().post(new FMLCommonSetupEvent()));
        if (side == Dist.CLIENT) postAll(mods, c -> c.getEventBus().post(new FMLClientSetupEvent()));
    }

    private static void postAll(List<FoundMod> mods, Consumer<ModContainer> action) {
        mods.forEach(m -> withActive(m.container, () -> action.accept(m.container)));
    }

    private static void withActive(ModContainer container, Runnable r) {
        ModLoadingContext.get().setActiveContainer(container);
        try {
            r.run();
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    // Reads the mod ids of one mods.toml and scans the classes of its class-path root for @Mod and
    // @Mod.EventBusSubscriber.
    private static List<FoundMod> scan(URL modsToml, ClassLoader cl) throws Exception {
        CommentedConfig toml;
        try (Reader r = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(r);
        }
        Map<String, FoundMod> byId = new LinkedHashMap<>();
        List<Config> entries = toml.getOrElse("mods", List.of());
        for (Config entry : entries) {
            String id = entry.get("modId");
            byId.put(id, new FoundMod(new ModContainer(id), new ArrayList<>(), new ArrayList<>()));
        }
        if (byId.isEmpty()) return List.of();
        String firstId = byId.keySet().iterator().next();
        for (String name : classNames(modsToml)) {
            Class<?> c;
            try {
                // Each class is loaded, though not initialized, to read its annotations; Forge
                // reads them from the class bytes without loading.
                c = Class.forName(name, false, cl);
            } catch (LinkageError | ClassNotFoundException e) {
                continue;
            }
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && byId.containsKey(mod.value())) byId.get(mod.value()).modClasses.add(c);
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null && Arrays.asList(s.value()).contains(FMLEnvironment.dist)) {
                FoundMod owner = byId.get(s.modid().isEmpty() ? firstId : s.modid());
                if (owner != null) owner.subscribers.add(c);
            }
        }
        return new ArrayList<>(byId.values());
    }

    private static List<String> classNames(URL modsToml) throws Exception {
        List<String> names = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            URL jarUrl = ((JarURLConnection) modsToml.openConnection()).getJarFileURL();
            try (JarFile jar = new JarFile(Paths.get(jarUrl.toURI()).toFile())) {
                jar.stream().map(e -> e.getName()).filter(ModLoader::isClassFile).forEach(n -> names.add(toClassName(n)));
            }
        } else {
            Path root = Paths.get(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString().replace('\\', '/')).filter(ModLoader::isClassFile)
                        .forEach(n -> names.add(toClassName(n)));
            }
        }
        return names;
    }

    private static boolean isClassFile(String name) {
        return name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class");
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
