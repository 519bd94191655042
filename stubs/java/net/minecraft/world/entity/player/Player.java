// Stand-in for Minecraft's Player (host stub for the GTOEX build): name, abilities, sneaking, attacks, received messages.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public class Player extends LivingEntity {
    /** A message shown to the player: chat line, action bar, or a command failure (red in game). */
    public record Message(Kind kind, Component text) {
        public enum Kind { SYSTEM, ACTION_BAR, FAILURE }

        @Override
        public String toString() {
            return (kind == Kind.SYSTEM ? "" : "[" + kind + "] ") + text.getString();
        }
    }

    private final String name;
    private final Abilities abilities = new Abilities();
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private boolean shiftKeyDown;

    public Player(Level level, String name) {
        super(level, 20.0F);
        this.name = name;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public void m_213846_(Component message) {
        receiveMessage(new Message(Message.Kind.SYSTEM, message));
    }

    public void m_5661_(Component message, boolean actionBar) {
        receiveMessage(new Message(actionBar ? Message.Kind.ACTION_BAR : Message.Kind.SYSTEM, message));
    }

    public void receiveMessage(Message message) {
        messages.add(message);
    }

    /** Every message this player received, oldest first. */
    public List<Message> getMessages() {
        return messages;
    }

    /** A melee hit: posts AttackEntityEvent (cancel = no attack), then hurts the target as this player. */
    public boolean attack(Entity target, float damage) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return false;
        }
        return target.hurt(new DamageSource("player", this), damage);
    }
}
