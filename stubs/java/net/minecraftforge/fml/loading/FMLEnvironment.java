// Stand-in for Forge's FMLEnvironment (host stub for the GTOEX build): the side the mods were loaded on, set by ModLoader.loadMods.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist;
}
