// Stand-in for Minecraft's Villager (host stub for the GTOEX build): a living entity with 20 health.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity {
    public Villager(Level level) {
        super(level, 20.0F);
    }
}
