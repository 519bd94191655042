// Stand-in for Minecraft's LivingEntity (host stub for the GTOEX build): health, hands, effects, hurt with Forge events, death.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final float maxHealth;
    private float health;
    private boolean dead;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    public LivingEntity(Level level, float maxHealth) {
        super(level);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }
    public boolean isDeadOrDying() { return health <= 0; }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(maxHealth, health));
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public ItemStack m_21205_() { return mainHand; }
    public ItemStack m_21206_() { return offHand; }

    /** Adds the effect, replacing one of the same kind. */
    public synchronized boolean m_7292_(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public synchronized boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    public synchronized MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    /**
     * Takes damage as the game does with Forge: LivingHurtEvent (cancel = no damage, amount may be
     * changed), resistance reduces it, LivingDamageEvent (same), then health drops; at 0 the entity dies.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || isRemoved() || isDeadOrDying()) {
            return false;
        }
        // Forge's LivingAttackEvent, which the game posts before this one, is not posted here.
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return false;
        }
        amount = hurt.getAmount();
        // Resistance is the only reduction here; the game also applies armor, protection
        // enchantments and absorption, and limits repeated hits during its invulnerability ticks.
        MobEffectInstance resistance = getEffect(MobEffects.f_19606_);
        if (resistance != null) {
            amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        }
        if (amount <= 0) {
            return false;
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return false;
        }
        if (damage.getAmount() != 0) {
            setHealth(health - damage.getAmount());
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Posts LivingDeathEvent (cancel = does not die); a dead non-player leaves the level. */
    public void die(DamageSource source) {
        if (dead || isRemoved()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        // The game drops loot and removes a dead mob only after its death animation; here it
        // leaves at once and drops nothing.
        if (!(this instanceof Player)) {
            discard();
        }
    }

    public boolean isDead() {
        return dead;
    }
}
