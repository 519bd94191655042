// Stand-in for Minecraft's MobEffectInstance (host stub for the GTOEX build): an effect with duration and amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect getEffect() { return effect; }
    public int getAmplifier() { return amplifier; }

    @Override
    public String toString() {
        return effect + " x" + (amplifier + 1) + ", duration " + duration;
    }
}
