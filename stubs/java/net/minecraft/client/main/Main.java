// Stand-in example (host stub for the GTOEX build): a single-player game a person drives from standard input.
// It plays the host's part only: loads the mod through the stand-in loader as the client (with the integrated
// server in the same JVM), starts the server on the given world folder, logs one player in, and turns each input
// line into one call on the stand-in game. It prints every chat line the player receives and each word's reply.
package net.minecraft.client.main;

import appeng.api.client.AEKeyRendering;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;

public class Main {
    private static final String NAME = "Player";
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "tab", 258, "backspace", 259,
            "delete", 261, "right", 262, "left", 263, "down", 264, "up", 265);
    private static final Minecraft mc = Minecraft.m_91087_();
    private static final Level clientLevel = new Level(Level.OVERWORLD, true);
    private static MinecraftServer server;
    private static ServerPlayer player;

    /**
     * Unlike Minecraft's client Main, which parses launcher options, the only argument here is an
     * optional world folder, defaulting to world.
     */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        ModLoader.loadMods(Dist.CLIENT);
        server = new MinecraftServer(world, world.toAbsolutePath().normalize().getFileName().toString());
        server.setChatListener((p, message) -> System.out.println("[chat] " + message));
        server.start();
        server.setPermissionLevel(NAME, 4); // the single-player owner, cheats on
        player = server.m_6846_().login(NAME);
        System.out.println("Logged in as " + NAME + " in " + world.toAbsolutePath().normalize());
        boolean echo = System.console() == null; // piped input: show each line before its answers
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
        System.out.println("Server stopped");
    }

    private static void run(String line) {
        if (line.startsWith("/")) {
            System.out.println("result " + server.runCommand(player().createCommandSourceStack(), line));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "hold" -> {
                InteractionHand hand = a[1].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                var item = BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation(a[2]))
                        .orElseThrow(() -> new IllegalArgumentException("no item " + a[2]));
                player().m_21008_(hand, new ItemStack(item, a.length > 3 ? Integer.parseInt(a[3]) : 1));
                System.out.println(hand + ": " + player().m_21120_(hand));
            }
            case "swap" -> { // the swap-hands key
                ItemStack main = mainHand();
                player().m_21008_(InteractionHand.MAIN_HAND, player().m_21206_());
                player().m_21008_(InteractionHand.OFF_HAND, main);
                System.out.println("MAIN_HAND: " + mainHand() + ", OFF_HAND: " + player().m_21206_());
            }
            case "tab" -> {
                for (CreativeModeTab tab : BuiltInRegistries.get(Registries.f_279569_)) {
                    System.out.println(tab.getDisplayName().getString() + ": " + tab.getDisplayItems());
                }
            }
            case "use" -> { // sneak-use of the main-hand item, run once as the client of a single-player game
                player().setShiftKeyDown(true);
                System.out.println(mainHand().m_41682_(clientLevel, player(), InteractionHand.MAIN_HAND));
                player().setShiftKeyDown(false);
            }
            case "tooltip" -> {
                mc.setShiftDown(a.length > 1 && a[1].equals("shift"));
                mainHand().m_41651_(player(), () -> false).forEach(c -> System.out.println("  " + c.getString()));
            }
            case "insert", "extract" -> {
                AEKey key = key(a[1]);
                long amount = Long.parseLong(a[2]);
                StorageCell cell = cell();
                long done = a[0].equals("insert")
                        ? cell.insert(key, amount, Actionable.MODULATE, IActionSource.empty())
                        : cell.extract(key, amount, Actionable.MODULATE, IActionSource.empty());
                System.out.println(a[0] + "ed " + done + " of " + amount + " " + key);
            }
            case "list" -> {
                StorageCell cell = cell();
                KeyCounter keys = new KeyCounter();
                cell.getAvailableStacks(keys);
                System.out.println(cell.getDescription().getString() + ", " + cell.getStatus() + ", " + keys.keySet().size() + " types");
                for (AEKey key : keys.keySet()) {
                    System.out.println("  " + key + " x " + keys.get(key));
                    AEKeyRendering.getTooltip(key).forEach(c -> System.out.println("    " + c.getString()));
                }
            }
            case "kill" -> { // kill villager: a villager next to the player, hit hard enough to die
                ServerLevel level = server.overworld();
                List<Entity> before = new ArrayList<>();
                level.m_8583_().forEach(before::add);
                Villager villager = new Villager(level);
                level.m_7967_(villager);
                player().attack(villager, 1000);
                System.out.println("villager " + (villager.isDead() ? "died" : "lives"));
                for (Entity e : level.m_8583_()) {
                    if (e instanceof ItemEntity drop && !before.contains(e)) System.out.println("dropped " + drop.m_32055_());
                }
            }
            case "damage" -> {
                boolean hurt = player().hurt(new DamageSource(a.length > 2 ? a[2] : "generic", null), Float.parseFloat(a[1]));
                System.out.println((hurt ? "hurt" : "not hurt") + ", health " + player().getHealth() + "/" + player().getMaxHealth());
            }
            case "logout" -> {
                server.m_6846_().logout(player());
                player = null;
                System.out.println(NAME + " left the game");
            }
            case "login" -> {
                player = server.m_6846_().login(NAME);
                System.out.println(NAME + " joined the game");
            }
            case "respawn" -> { // after death, or with "end" on leaving the End (everything kept)
                player = server.m_6846_().respawn(player(), a.length > 1 && a[1].equals("end"));
                System.out.println(NAME + " respawned, health " + player.getHealth());
            }
            case "op" -> {
                server.setPermissionLevel(NAME, Integer.parseInt(a[1]));
                System.out.println("permission level " + a[1]);
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) mc.tick();
                System.out.println(n + " client ticks");
            }
            case "config" -> { // the mods list's Config button
                var factory = ModList.get().getModContainerById("gtoex").orElseThrow()
                        .getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class).orElseThrow();
                mc.m_91152_(factory.screenFunction().apply(mc, mc.getScreen()));
                screen();
            }
            case "click" -> {
                System.out.println(mc.click(Double.parseDouble(a[1]), Double.parseDouble(a[2])) ? "handled" : "not handled");
                screen();
            }
            case "type" -> mc.type(line.substring(line.indexOf(' ') + 1));
            case "key" -> {
                System.out.println(mc.pressKey(KEYS.getOrDefault(a[1], a[1].matches("\\d+") ? Integer.parseInt(a[1]) : -1))
                        ? "handled" : "not handled");
                screen();
            }
            case "scroll" -> {
                Screen s = mc.getScreen();
                System.out.println(s != null && mc.scroll(s.f_96543_ / 2.0, s.f_96544_ / 2.0, Double.parseDouble(a[1])) ? "scrolled" : "not scrolled");
            }
            case "draw" -> System.out.print(mc.render(a.length > 2 ? Integer.parseInt(a[1]) : 0, a.length > 2 ? Integer.parseInt(a[2]) : 0));
            default -> System.out.println("unknown word: " + a[0] + " (hold swap tab use tooltip insert extract list kill damage"
                    + " logout login respawn op tick config click type key scroll draw quit, or a /command)");
        }
    }

    private static ServerPlayer player() {
        if (player == null) throw new IllegalStateException("no player logged in");
        return player;
    }

    private static ItemStack mainHand() {
        return player().m_21205_();
    }

    // The main-hand disk as an ME drive sees it; with no save host, each change is written to the stack at once.
    private static StorageCell cell() {
        StorageCell cell = StorageCells.getCellInventory(mainHand(), null);
        if (cell == null) throw new IllegalStateException("main hand holds no storage cell: " + mainHand());
        return cell;
    }

    private static AEKey key(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        var item = BuiltInRegistries.f_257033_.m_6612_(rl);
        if (item.isPresent()) return AEItemKey.of(item.get());
        return AEFluidKey.of(BuiltInRegistries.f_257020_.m_6612_(rl).orElseThrow(() -> new IllegalArgumentException("no item or fluid " + id)));
    }

    private static void screen() {
        Screen s = mc.getScreen();
        System.out.println("screen: " + (s == null ? "none" : s.getClass().getSimpleName()));
    }
}
