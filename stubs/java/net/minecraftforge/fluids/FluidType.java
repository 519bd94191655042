// Stand-in for Forge's FluidType (host stub for the GTOEX build): a fluid's translated name.
package net.minecraftforge.fluids;

import net.minecraft.network.chat.Component;

public class FluidType {
    private final String descriptionId;

    public FluidType(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public Component getDescription() {
        return Component.m_237115_(descriptionId);
    }
}
