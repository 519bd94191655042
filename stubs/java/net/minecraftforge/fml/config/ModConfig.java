// Stand-in for Forge's ModConfig (host stub for the GTOEX build): a mod's config file, loaded, corrected and watched.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfig.class);

    /**
     * Only COMMON exists here; Forge also has CLIENT and SERVER.
     */
    public enum Type { COMMON }

    private final ForgeConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    /**
     * The type is not stored, so there is no getType as in Forge.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container, String fileName) {
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public Path getFullPath() {
        return Paths.get("config", fileName);
    }

    // Reads config/<fileName> (created with defaults and comments when missing, bad values put back to
    // their defaults and saved), posts ModConfigEvent.Loading on the mod bus, then watches the file.
    public void load() {
        open();
        container.getEventBus().post(new ModConfigEvent.Loading(this));
        Thread watcher = new Thread(this::watch, "config-watcher-" + fileName);
        watcher.setDaemon(true);
        watcher.start();
    }

    private void open() {
        synchronized (spec) {
            try {
                Files.createDirectories(getFullPath().toAbsolutePath().getParent());
            } catch (IOException e) {
                throw new RuntimeException("Cannot create config directory for " + fileName, e);
            }
            CommentedFileConfig cfg = CommentedFileConfig.builder(getFullPath()).sync().preserveInsertionOrder().build();
            cfg.load();
            if (spec.correct(cfg)) {
                LOGGER.info("Config {}: missing or invalid values set to their defaults", fileName);
                cfg.save();
            }
            spec.setConfig(cfg);
        }
    }

    private byte[] read() {
        try {
            return Files.readAllBytes(getFullPath());
        } catch (IOException e) {
            return null;
        }
    }

    // Polls the file; content that changed and stayed the same for one more poll is reloaded and
    // ModConfigEvent.Reloading posted on the mod bus.
    private void watch() {
        byte[] last = read(), pending = null;
        while (true) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            byte[] now = read();
            if (now == null || Arrays.equals(now, last)) {
                pending = null;
                continue;
            }
            if (!Arrays.equals(now, pending)) {
                pending = now;
                continue;
            }
            pending = null;
            last = now;
            try {
                new TomlParser().parse(new StringReader(new String(now, StandardCharsets.UTF_8)));
                open();
                last = read();
                LOGGER.info("Config {} changed on disk, reloaded", fileName);
                container.getEventBus().post(new ModConfigEvent.Reloading(this));
            } catch (Exception e) {
                LOGGER.warn("Config {} could not be reloaded: {}", fileName, e.toString());
            }
        }
    }
}
