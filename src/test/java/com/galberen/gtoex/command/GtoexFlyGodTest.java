/*
 * Checks the fly and god subcommands on a fresh server for each test, which is stopped and has its
 * config reset afterwards. Commands run as logged-in players of given permission levels or as the
 * server console, and the console is refused when no target player is named. Fly state is read
 * from the player's client abilities and from an effect at amplifier 255. God mode is checked both
 * by posting Forge hurt, damage and attack events and by direct damage calls, and the two must
 * agree. Logout and login round trips check what state is restored and which notices are sent.
 */
package com.galberen.gtoex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberen.gtoex.TestGame;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Abilities;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /gtoex fly and /gtoex god, with their logout, login and respawn handling. */
class GtoexFlyGodTest {
    /**
     * A damage source with no attacker, shared by the event posts and the direct hurt calls.
     */
    private static final DamageSource FALL = new DamageSource("fall", null);
    /**
     * The notice that a god-mode player gets at login and at respawn; other players must not
     * receive it.
     */
    private static final String NOTICE = "神仍旧注视着忠实的信徒";
    private MinecraftServer server;

    @BeforeEach
    void start() {
        server = TestGame.startServer("flygod", false);
    }

    @AfterEach
    void stop() {
        server.stop();
        TestGame.resetConfig();
    }

    private int run(ServerPlayer player, String command) {
        return TestGame.run(server, player, command);
    }

    @Test
    void flyTogglesFlightAndResistanceAndSetsSpeedWithinBounds() {
        ServerPlayer player = TestGame.login(server, "Alex", 2);
        // The first bare call turns both ability flags and the effect on, and a second bare call
        // turns all of them off again.
        assertEquals(1, run(player, "gtoex fly"));
        Abilities seen = player.getClientAbilities();
        assertTrue(seen.f_35936_ && seen.f_35935_);
        assertEquals(255, player.getEffect(MobEffects.f_19606_).getAmplifier());
        assertEquals(1, run(player, "gtoex fly"));
        assertFalse(player.getClientAbilities().f_35936_ || player.getClientAbilities().f_35935_);
        assertNull(player.getEffect(MobEffects.f_19606_));
        // A multiplier of 2.5 gives a flying speed of 0.125, which is 2.5 times 0.05.
        assertEquals(1, run(player, "gtoex fly 2.5"));
        assertEquals(0.125F, player.getClientAbilities().getFlyingSpeed(), 1e-6);
        // 11 is outside the accepted range, so the command returns 0 and the speed set by the 2.5
        // run stays.
        assertEquals(0, run(player, "gtoex fly 11"));
        assertEquals(0.125F, player.m_150110_().getFlyingSpeed(), 1e-6);
        // The console has no player to act on, so the bare command fails.
        assertEquals(0, server.runCommand(server.createCommandSourceStack(), "gtoex fly"));
    }

    @Test
    void flyStateSavedAtLogoutAndRestoredAtLogin() {
        ServerPlayer player = TestGame.login(server, "Alex", 2);
        run(player, "gtoex fly");
        run(player, "gtoex fly 2.5");
        // Clears only the second flag before logout, so login must restore the first flag as on
        // and the second as off, as the status line of the login summary also reports.
        player.m_150110_().f_35935_ = false;
        server.m_6846_().logout(player);
        ServerPlayer back = TestGame.login(server, "Alex", 2);
        Abilities seen = back.getClientAbilities();
        assertTrue(seen.f_35936_ && !seen.f_35935_);
        assertEquals(0.125F, seen.getFlyingSpeed(), 1e-6);
        assertNotNull(back.getEffect(MobEffects.f_19606_));
        String chat = TestGame.chat(back);
        // The login summary prints the multiplier with two decimals, 2.50x.
        assertTrue(chat.contains("飞行权限: 已开启") && chat.contains("当前状态: 未飞行") && chat.contains("速度倍率: 2.50x"), chat);
    }

    @Test
    void godCancelsDamageHurtAndAttacksOnlyWhileOn() {
        ServerPlayer player = TestGame.login(server, "Alex", 2);
        ServerPlayer foe = TestGame.login(server, "Bob", 0);
        assertEquals(1, run(player, "gtoex god"));
        LivingHurtEvent hurt = new LivingHurtEvent(player, FALL, 5);
        LivingDamageEvent damage = new LivingDamageEvent(player, FALL, 5);
        // Forge's post returns true when an event is cancelled; both events are cancelled and
        // their amounts are zeroed, so 5 and 5 sum to 0.
        assertTrue(MinecraftForge.EVENT_BUS.post(hurt) && MinecraftForge.EVENT_BUS.post(damage));
        assertEquals(0, hurt.getAmount() + damage.getAmount());
        assertTrue(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(foe, player)));
        // The direct hurt call and the attack must both fail, which leaves health at the full 20.
        assertFalse(player.hurt(FALL, 5) || foe.attack(player, 5));
        assertEquals(20, player.getHealth());
        assertEquals(1, run(player, "gtoex god"));
        // Once god mode is toggled off, the events pass uncancelled, and two direct hits of 5 take
        // health from 20 to 10.
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(player, FALL, 5)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(player, FALL, 5)));
        assertTrue(player.hurt(FALL, 5) && foe.attack(player, 5));
        assertEquals(10, player.getHealth());
    }

    @Test
    void godNoticeAtLoginAndRespawnOnlyInGodMode() {
        ServerPlayer player = TestGame.login(server, "Alex", 2);
        run(player, "gtoex god");
        server.m_6846_().logout(player);
        ServerPlayer back = TestGame.login(server, "Alex", 2);
        assertTrue(TestGame.chat(back).contains(NOTICE));
        // respawn returns a new player object, and its chat, not the old object's, must carry the
        // notice.
        assertTrue(TestGame.chat(server.m_6846_().respawn(back, true)).contains(NOTICE));
        ServerPlayer bob = TestGame.login(server, "Bob", 2);
        // A player who never turned god mode on gets no notice at respawn.
        assertFalse(TestGame.chat(server.m_6846_().respawn(bob, true)).contains(NOTICE));
    }

    @Test
    void godForAnotherPlayerNeedsLevelThreeAndAKnownName() {
        ServerPlayer op = TestGame.login(server, "Op", 3);
        ServerPlayer mod = TestGame.login(server, "Mod", 2);
        ServerPlayer bob = TestGame.login(server, "Bob", 0);
        // Targeting another player needs level 3; a level 2 sender is refused and the target's
        // state is unchanged.
        assertEquals(0, run(mod, "gtoex god Bob"));
        assertFalse(GtoexGodCommand.isInGodMode(bob));
        assertEquals(1, run(op, "gtoex god Bob"));
        assertTrue(GtoexGodCommand.isInGodMode(bob) && TestGame.chat(bob).contains("你获得了神的庇佑"));
        // An unknown name fails with a not-found message that names it.
        assertEquals(0, run(op, "gtoex god Nobody"));
        assertTrue(TestGame.chat(op).contains("未找到玩家: Nobody"));
        // The console may target a player, and this second toggle turns that player's god mode
        // back off.
        assertEquals(1, server.runCommand(server.createCommandSourceStack(), "gtoex god Bob"));
        assertFalse(GtoexGodCommand.isInGodMode(bob));
        // Without a target the console has no player to toggle, so the command fails.
        assertEquals(0, server.runCommand(server.createCommandSourceStack(), "gtoex god"));
    }
}
