// Stand-in for Minecraft's DamageSource (host stub for the GTOEX build): a damage type name and the entity responsible.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity entity;

    /** type e.g. "player", "fall", "generic"; entity is the attacker or null. */
    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public Entity m_7639_() {
        return entity;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DamageSource(" + type + (entity != null ? ", " + entity.m_7755_().getString() : "") + ")";
    }
}
