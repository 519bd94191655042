// Stand-in for Minecraft's DimensionType (host stub for the GTOEX build): where a dimension's files lie in the world folder.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionType {
    /** The overworld's folder is the world folder; the nether's is DIM-1, the end's DIM1, any other dimensions/<ns>/<path>. */
    public static Path m_196975_(ResourceKey<Level> dimension, Path worldFolder) {
        if (dimension == Level.OVERWORLD) {
            return worldFolder;
        }
        if (dimension == Level.NETHER) {
            return worldFolder.resolve("DIM-1");
        }
        if (dimension == Level.END) {
            return worldFolder.resolve("DIM1");
        }
        return worldFolder.resolve("dimensions").resolve(dimension.m_135782_().m_135827_()).resolve(dimension.m_135782_().m_135815_());
    }
}
