/*
 * Starts a fresh server before each test and plants fake region files in its world folder. It then
 * checks two things: the world validation and repair commands, and the voracious disk dropped when
 * a player kills a villager. Command results are read from the console log through count and
 * await. The repair and save commands are judged by whether level.dat reappears after the test
 * deletes it. stop resets the config after every test, because the drop tests change the static
 * Config.voraciousDiskDropChance.
 */
package com.galberen.gtoex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;
import com.galberen.gtoex.item.ModItems;
import com.galberen.gtoex.world.GtoexWorldDataValidator.WorldValidationResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.StreamSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /gtoex worldfix and /gtoex fix world on region files; the disk a killed villager drops. */
class GtoexWorldTest {
    private static final Path WORLD = Path.of("worlds", "worldfix");
    private MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        server = TestGame.startServer("worldfix", false);
        Path region = Files.createDirectories(WORLD.resolve("region"));
        Files.write(region.resolve("r.0.0.mca"), new byte[0]);
        // One byte short of the 8192-byte region header (two 4 KiB tables in the region format),
        // so the tests expect it to be reported for its size; the 0-byte file above is expected to
        // be reported as empty.
        Files.write(region.resolve("r.0.1.mca"), new byte[8191]);
        // Exactly the header size, which the tests expect to pass unreported, like notes.txt,
        // which is not an .mca file.
        Files.write(region.resolve("r.1.0.mca"), new byte[8192]);
        Files.write(region.resolve("notes.txt"), new byte[0]);
    }

    @AfterEach
    void stop() {
        // Doing this after each test keeps a failed assertion from leaking a running server or a
        // changed drop chance into the next test.
        server.stop();
        TestGame.resetConfig();
    }

    /**
     * Counts every console message so far that contains text, so running a command again raises
     * the count instead of resetting it.
     */
    private long count(String text) {
        return server.getConsoleLog().stream().filter(m -> m.text().getString().contains(text)).count();
    }

    private void await(String text, long times) throws InterruptedException {
        // Command output may come after the call returns, so this polls every 20 ms for up to 10 s
        // until at least times matching messages exist.
        for (long end = System.currentTimeMillis() + 10_000; count(text) < times; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("no " + text + " in " + server.getConsoleLog());
            }
        }
    }

    @Test
    void worldfixCommandsFromConsoleReportRepairAndSave() throws Exception {
        CommandSourceStack console = new CommandSourceStack(server, null, 0, "CommandBlock");
        Path levelDat = WORLD.resolve("level.dat");
        String[] prefixes = {"gtoex worldfix", "gtoex fix world"};
        // Runs each alias once, with i as its pass number. Because counts are cumulative, each
        // check expects i: on the second pass the empty-file line must appear twice, once per
        // alias.
        for (int i = 1; i <= 2; i++) {
            String prefix = prefixes[i - 1];
            assertEquals(1, server.runCommand(console, prefix + " validate"));
            await("建议执行 /gtoex fix world", i);
            assertEquals(i, count("区块文件: r.0.0.mca, 原因: 空文件"));
            assertEquals(i, count("区块文件: r.0.1.mca, 原因: 文件大小异常"));
            assertEquals(0, count("r.1.0.mca") + count("notes.txt"));
            // Removed so that its reappearance proves the repair saved the world; it is removed
            // again before save for the same reason.
            Files.deleteIfExists(levelDat);
            assertEquals(1, server.runCommand(console, prefix));
            await("世界修复操作完成", i);
            assertEquals(i, count("区块修复完成"));
            assertTrue(Files.exists(levelDat));
            Files.delete(levelDat);
            assertEquals(1, server.runCommand(console, prefix + " save"));
            await("强制世界保存操作完成", i);
            assertTrue(Files.exists(levelDat));
        }
    }

    @Test
    void asyncValidationGivesTheSameResultAndPlayersNeedLevelTwo() throws Exception {
        // A nether region file under DIM-1, which the result must name as minecraft:the_nether, so
        // validation also covers other dimensions.
        Files.write(Files.createDirectories(WORLD.resolve("DIM-1").resolve("region")).resolve("r.2.0.mca"), new byte[0]);
        WorldValidationResult result = GtoexWorldDataValidator.getInstance().validateWorldDataAsync(server).get(10, TimeUnit.SECONDS);
        assertFalse(result.isValid());
        assertEquals(List.of("minecraft:overworld r.0.0.mca 空文件", "minecraft:overworld r.0.1.mca 文件大小异常",
                "minecraft:the_nether r.2.0.mca 空文件"), result.getCorruptedChunks().stream()
                .map(c -> c.getDimensionName() + " " + c.getChunkFileName() + " " + c.getCorruptionReason()).sorted().toList());
        // A player logged in with 1 must get 0 from both validate and save. One logged in with 2
        // gets 1, and the report counts 3 files: two in the overworld and one in the nether.
        ServerPlayer player = TestGame.login(server, "Alex", 1);
        assertEquals(0, TestGame.run(server, player, "gtoex worldfix validate") + TestGame.run(server, player, "gtoex fix world save"));
        assertEquals(1, TestGame.run(server, TestGame.login(server, "Op", 2), "gtoex fix world validate"));
        await("发现 3 个损坏的区块文件", 1);
    }

    private LivingEntity spawn(LivingEntity entity) {
        entity.setPos(4, 70, -2);
        server.overworld().m_7967_(entity);
        return entity;
    }

    private long disks() {
        return StreamSupport.stream(server.overworld().m_8583_().spliterator(), false)
                .filter(e -> e instanceof ItemEntity item && item.m_32055_().m_41720_() == ModItems.VORACIOUS_DISK.get()).count();
    }

    private static void kill(LivingEntity victim, DamageSource source) {
        victim.hurt(source, 100);
        assertTrue(victim.isDead());
    }

    @Test
    void villagerKilledByPlayerDropsVoraciousDiskThere() {
        ServerPlayer player = TestGame.login(server, "Alex", 0);
        // The test expects exactly one disk at 100, so this value makes the drop certain.
        Config.voraciousDiskDropChance = 100;
        LivingEntity villager = spawn(new Villager(server.overworld()));
        player.attack(villager, 100);
        assertTrue(villager.isDead());
        assertEquals(1, disks());
        ItemEntity disk = (ItemEntity) StreamSupport.stream(server.overworld().m_8583_().spliterator(), false)
                .filter(e -> e instanceof ItemEntity).findFirst().orElseThrow();
        // The disk lands at the victim's x and z, half a block above its y, so 70 becomes 70.5.
        assertEquals("4.0 70.5 -2.0", disk.m_20185_() + " " + disk.m_20186_() + " " + disk.m_20189_());
        assertTrue(TestGame.chat(player).contains("你击杀了一个村民，并获得了一个吞噬盘！"));
    }

    @Test
    void noDiskAtChanceZeroOrForAnotherKillerOrVictim() {
        ServerPlayer player = TestGame.login(server, "Alex", 0);
        Config.voraciousDiskDropChance = 0;
        // Four kills, none of which may drop a disk: a player kill at chance 0, then, at chance
        // 100, a fall with no attacker, a villager killer and a victim that is not a villager.
        kill(spawn(new Villager(server.overworld())), new DamageSource("player", player));
        Config.voraciousDiskDropChance = 100;
        kill(spawn(new Villager(server.overworld())), new DamageSource("fall", null));
        LivingEntity villagerKiller = spawn(new Villager(server.overworld()));
        kill(spawn(new Villager(server.overworld())), new DamageSource("mob", villagerKiller));
        kill(spawn(new LivingEntity(server.overworld(), 20)), new DamageSource("player", player));
        assertEquals(0, disks());
        assertEquals("", TestGame.chat(player));
    }
}
