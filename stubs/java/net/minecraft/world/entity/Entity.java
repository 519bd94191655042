// Stand-in for Minecraft's Entity (host stub for the GTOEX build): position, level, Forge persistent data, drops.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Entity {
    private final Level level;
    private double x, y, z;
    private CompoundTag persistentData;
    private boolean removed;

    public Entity(Level level) {
        this.level = level;
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Component m_7755_() {
        return Component.m_237113_(getClass().getSimpleName());
    }

    /** Forge's per-entity data tag that mods write into. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Host/stub hook: puts back data saved earlier (what loading the entity from disk does). */
    public void setPersistentData(CompoundTag tag) {
        persistentData = tag;
    }

    /** Drops the stack as an item entity at this entity's position, raised by yOffset. */
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.m_7967_(item);
        return item;
    }

    /** Plain entities take no damage; LivingEntity overrides. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void discard() {
        removed = true;
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.removeEntity(this);
        }
    }

    public boolean isRemoved() {
        return removed;
    }
}
