// Stand-in for Minecraft's PlayerList (host stub for the GTOEX build): online players, login/logout/respawn, broadcasts.
package net.minecraft.server.players;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<String, CompoundTag> savedData = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** Sends a system message to the console and every player (overlay = action bar). */
    public void m_240416_(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) {
            player.m_5661_(message, overlay);
        }
    }

    /** A player joins: a new player (default abilities) with the persistent data saved at its last logout. */
    public ServerPlayer login(String name) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, name);
        CompoundTag saved = savedData.get(name);
        if (saved != null) {
            player.setPersistentData(saved);
        }
        level.m_7967_(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player leaves: PlayerLoggedOutEvent, then its persistent data is kept for the next login. */
    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedData.put(player.m_7755_().getString(), player.getPersistentData());
        player.discard();
        players.remove(player);
    }

    /**
     * Replaces the player by a new one, as the game does after death (keepEverything false: only the
     * "PlayerPersisted" part of the persistent data is carried over, like Forge) or when leaving the
     * End (keepEverything true: all of it). Posts PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.m_7755_().getString());
        CompoundTag oldData = old.getPersistentData();
        if (keepEverything) {
            player.setPersistentData(oldData);
        } else if (oldData.m_128441_("PlayerPersisted")) {
            player.getPersistentData().m_128365_("PlayerPersisted", oldData.m_128469_("PlayerPersisted"));
        }
        old.discard();
        int index = players.indexOf(old);
        if (index >= 0) {
            players.set(index, player);
        } else {
            players.add(player);
        }
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }
}
