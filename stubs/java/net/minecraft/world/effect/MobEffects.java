// Stand-in for Minecraft's MobEffects (host stub for the GTOEX build): the effects the mod uses.
package net.minecraft.world.effect;

public class MobEffects {
    /** Resistance: each amplifier level takes 20% off damage, so amplifier 4 and above blocks it all. */
    public static final MobEffect f_19606_ = new MobEffect("resistance");
}
