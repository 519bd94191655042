// Stand-in for Minecraft's MinecraftServer (host stub for the GTOEX build): a world folder with the overworld, the nether and the end, players, commands, lifecycle events.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Path worldDir;
    private final WorldData worldData;
    private final ServerLevel overworld;
    private final List<ServerLevel> levels;
    private final PlayerList playerList;
    private final Map<String, Integer> permissionLevels = new ConcurrentHashMap<>();
    private final List<Player.Message> consoleLog = new CopyOnWriteArrayList<>();
    private volatile BiConsumer<ServerPlayer, Player.Message> chatListener;
    private Commands commands;

    /** A server on the world folder (created if absent) with the given level name. */
    public MinecraftServer(Path worldDir, String levelName) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(this.worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.worldData = () -> levelName;
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
        this.levels = List.of(overworld, new ServerLevel(this, Level.NETHER), new ServerLevel(this, Level.END));
        this.playerList = new PlayerList(this);
    }

    /** Loads tags, builds the commands (RegisterCommandsEvent), then ServerStartingEvent and ServerStartedEvent. */
    public void start() {
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** ServerStoppingEvent, every player logged out, the world saved. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : playerList.m_11314_()) {
            playerList.logout(player);
        }
        m_195514_(false, true, true);
    }

    /** Reloads data as /reload does: posts TagsUpdatedEvent. */
    public void reloadTags() {
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public WorldData m_129910_() {
        return worldData;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    /** Runs a task for the server thread; the stand-in has no tick thread of its own, so it runs at once. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Saves every level, then level.dat with the level name; returns true when done. */
    public boolean m_195514_(boolean suppressLog, boolean flush, boolean force) {
        for (ServerLevel level : m_129785_()) {
            if (!suppressLog) {
                LOGGER.info("Saving chunks for level '{}'/{}", worldData.m_5462_(), level.m_46472_().m_135782_());
            }
            level.m_8643_(null, flush, false);
        }
        try {
            Files.writeString(m_129843_(LevelResource.f_78182_).resolve("level.dat"),
                    "LevelName=" + worldData.m_5462_() + "\nLastPlayed=" + System.currentTimeMillis() + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    /** Runs a command line (leading '/' optional) from the source; errors go to the source as failures. */
    public int runCommand(CommandSourceStack source, String command) {
        return commands.performCommand(source, command);
    }

    /** The console's command source: permission level 4, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, "Server");
    }

    public int getPermissionLevel(String playerName) {
        return permissionLevels.getOrDefault(playerName, 0);
    }

    /** Op level of a player (0 = not an op, 4 = single-player owner with cheats). */
    public void setPermissionLevel(String playerName, int level) {
        permissionLevels.put(playerName, level);
    }

    /** What the console received (command output, broadcasts). */
    public List<Player.Message> getConsoleLog() {
        return consoleLog;
    }

    public void sendSystemMessage(Component message) {
        consoleMessage(new Player.Message(Player.Message.Kind.SYSTEM, message));
    }

    public void consoleMessage(Player.Message message) {
        consoleLog.add(message);
        LOGGER.info("{}", message);
    }

    /** Called for every message any player receives, e.g. to print it. */
    public void setChatListener(BiConsumer<ServerPlayer, Player.Message> listener) {
        chatListener = listener;
    }

    public void onPlayerMessage(ServerPlayer player, Player.Message message) {
        BiConsumer<ServerPlayer, Player.Message> listener = chatListener;
        if (listener != null) {
            listener.accept(player, message);
        }
    }
}
