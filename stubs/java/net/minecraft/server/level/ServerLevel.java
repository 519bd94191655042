// Stand-in for Minecraft's ServerLevel (host stub for the GTOEX build): a server dimension holding its entities.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public Iterable<Entity> m_8583_() {
        return entities;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.isRemoved() || entity.m_9236_() != this || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Saves the level: writes its entities, one per line, to entities/<dimension>.txt in the dimension's folder. */
    public void m_8643_(Object progressListener, boolean flush, boolean skipSave) {
        if (skipSave) {
            return;
        }
        // The progress listener and flush arguments are ignored, and only this text listing is
        // written, not the game's chunk and entity region files.
        List<String> lines = new ArrayList<>();
        for (Entity entity : entities) {
            String line = entity.getClass().getSimpleName() + " " + entity.m_20185_() + " " + entity.m_20186_() + " " + entity.m_20189_();
            if (entity instanceof ItemEntity item) {
                line += " " + item.m_32055_();
            } else {
                line += " " + entity.m_7755_().getString();
            }
            lines.add(line);
        }
        Path folder = DimensionType.m_196975_(m_46472_(), server.m_129843_(LevelResource.f_78182_));
        Path file = folder.resolve("entities").resolve(m_46472_().m_135782_().m_135815_() + ".txt");
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
