// Stand-in for Minecraft's DamageSource (host stub for the GTOEX build): the entity responsible for a damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** type e.g. "player", "fall", "generic"; entity is the attacker or null. */
    public DamageSource(String type, Entity entity) {
        this.entity = entity;
    }

    public Entity m_7639_() {
        return entity;
    }
}
