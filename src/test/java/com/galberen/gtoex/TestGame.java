package com.galberen.gtoex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.StorageCell;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Shared test fixture: the mod is loaded once per JVM through the stand-in loader, as a
 * single-player game (client and server subscribers both active), from a fresh config file.
 */
public final class TestGame {
    private static boolean loaded;

    private TestGame() {
    }

    public static synchronized void loadMod() {
        if (!loaded) {
            deleteTree(Path.of("config"));
            ModLoader.loadMods(Dist.CLIENT);
            loaded = true;
        }
    }

    /** Puts Config's fields back to what the config file holds, through Config's own listener. */
    public static void resetConfig() {
        loadMod();
        var mod = ModList.get().getModContainerById("gtoex").orElseThrow();
        mod.getEventBus().post(new ModConfigEvent.Reloading(mod.getConfigs().get(0)));
    }

    /** A started server on a fresh world folder, with the automatic backup off unless asked for. */
    public static MinecraftServer startServer(String worldName, boolean autoBackup) {
        resetConfig();
        Config.backupEnabled = autoBackup;
        Path world = Path.of("worlds", worldName);
        deleteTree(world);
        MinecraftServer server = new MinecraftServer(world, worldName);
        server.start();
        return server;
    }

    public static ServerPlayer login(MinecraftServer server, String name, int permissionLevel) {
        server.setPermissionLevel(name, permissionLevel);
        return server.m_6846_().login(name);
    }

    /** Runs a command as the player; a refusal comes back as 0 and a failure message. */
    public static int run(MinecraftServer server, ServerPlayer player, String command) {
        return server.runCommand(player.createCommandSourceStack(), command);
    }

    public static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)), count);
    }

    public static AEKey key(String itemId) {
        return AEItemKey.of(stack(itemId, 1));
    }

    /** What an ME terminal lists for the cell, by key id. */
    public static Map<String, Long> stored(StorageCell cell) {
        KeyCounter counter = new KeyCounter();
        cell.getAvailableStacks(counter);
        Map<String, Long> out = new TreeMap<>();
        counter.keySet().forEach(k -> out.put(k.toString(), counter.get(k)));
        return out;
    }

    /** Waits up to 10 seconds for work the mod does on another thread. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /** Every chat line the player received, one per line. */
    public static String chat(ServerPlayer player) {
        return player.getMessages().stream().map(Object::toString).collect(Collectors.joining("\n"));
    }

    public static void deleteTree(Path root) {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
