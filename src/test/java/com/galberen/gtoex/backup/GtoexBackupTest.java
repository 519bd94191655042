/*
 * Tests the world backup feature end to end: a manual command on a server started with automatic
 * backup off, a server started with it on, and the static performance report writer. The manual
 * test wipes the backup directory and seeds it so that archive pruning can be checked by
 * modification time. Archives are found by listing that directory for names that begin with
 * backup_, the world name and an underscore. The scheduler counts as running only while a live
 * thread carries its exact name. Config changes made by a test are undone after each one.
 */
package com.galberen.gtoex.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;
import com.galberen.gtoex.backup.GtoexBackupPerformanceReport.PerformanceTestResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** /gtoex backup, the automatic backup with the server, and the performance report. */
class GtoexBackupTest {
    /**
     * Relative backup directory, matching the default directory that the config load test expects
     * in the file.
     */
    private static final Path DIR = Path.of("GTOEX-backup");

    @AfterEach
    void reset() {
        TestGame.resetConfig();
    }

    /**
     * Lists DIR once and returns bare file names, so callers must resolve a name against DIR again
     * before opening it; listing a missing directory throws.
     */
    private static Set<String> archives(String world) throws Exception {
        try (Stream<Path> files = Files.list(DIR)) {
            return files.map(f -> f.getFileName().toString()).filter(n -> n.startsWith("backup_" + world + "_")).collect(Collectors.toSet());
        }
    }

    private static boolean schedulerAlive() {
        // Scans every live thread in the JVM, so the check depends on this exact thread name and
        // nothing else.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("GTOEX-Backup-Thread"));
    }

    @Test
    void backupCommandZipsWorldWithoutLockTmpOrDotFilesAndDropsOldestArchives() throws Exception {
        TestGame.deleteTree(DIR);
        Files.createDirectories(DIR);
        // Two stale archives with old timestamps: with retention set to 2, one new archive makes
        // three files, and the one at 1000 ms, the oldest, must be pruned while the one at 2000 ms
        // stays.
        Path oldest = Files.writeString(DIR.resolve("backup_old_1.zip"), "x");
        Path older = Files.writeString(DIR.resolve("backup_old_2.zip"), "x");
        Files.setLastModifiedTime(oldest, FileTime.fromMillis(1_000));
        Files.setLastModifiedTime(older, FileTime.fromMillis(2_000));
        MinecraftServer server = TestGame.startServer("backupcmd", false);
        assertFalse(schedulerAlive());
        // Set after the server starts so that it applies to this manual run; the after-each reset
        // restores it.
        Config.backupRetentionCount = 2;
        Path world = Path.of("worlds", "backupcmd");
        Files.createDirectories(world.resolve("region"));
        Files.writeString(world.resolve("region/r.0.0.mca"), "chunk");
        // Writes a lock file, a .tmp file and dot files, one of them inside a subfolder, so that
        // the zip entry check below proves each kind is left out.
        for (String skipped : new String[] {"session.lock", "level.dat.tmp", ".hidden", "region/.cache"}) {
            Files.writeString(world.resolve(skipped), "skip");
        }
        ServerPlayer player = TestGame.login(server, "Alex", 1);
        assertEquals(1, TestGame.run(server, player, "gtoex backup"));
        // The command only submits the request, so the archive may not exist when the command
        // returns; waiting for the completion notice puts the file checks after the backup.
        TestGame.await("the backup notice", () -> TestGame.chat(player).contains("世界备份完成"));
        assertTrue(TestGame.chat(player).contains("手动备份请求已提交") && TestGame.chat(player).contains("开始执行世界备份"));
        assertFalse(Files.exists(oldest));
        assertTrue(Files.exists(older));
        Set<String> made = archives("backupcmd");
        assertEquals(1, made.size());
        try (ZipFile zip = new ZipFile(DIR.resolve(made.iterator().next()).toFile())) {
            // Apart from the seeded region file, the expected entries are level.dat and three
            // entity files already present in the test world; none of the skipped names may
            // appear.
            assertEquals(Set.of("level.dat", "entities/overworld.txt", "DIM-1/entities/the_nether.txt",
                    "DIM1/entities/the_end.txt", "region/r.0.0.mca"),
                    zip.stream().map(e -> e.getName()).collect(Collectors.toSet()));
            assertEquals("chunk", new String(zip.getInputStream(zip.getEntry("region/r.0.0.mca")).readAllBytes()));
        }
        server.stop();
    }

    @Test
    void automaticBackupStartsWithServerWhenEnabledAndStopsWithIt() throws Exception {
        MinecraftServer server = TestGame.startServer("backupauto", true);
        assertTrue(schedulerAlive());
        // With no player online, the first automatic run is detected through the console log
        // rather than chat.
        TestGame.await("the automatic backup", () -> server.getConsoleLog().toString().contains("世界备份完成"));
        assertEquals(1, archives("backupauto").size());
        server.stop();
        // Stopping the server must also end the scheduler thread, which is polled until it is
        // gone.
        TestGame.await("the scheduler to stop", () -> !schedulerAlive());
    }

    @Test
    void performanceReportWritesDifferencesAndPercentages() throws Exception {
        Path dir = Path.of("performance-reports");
        TestGame.deleteTree(dir);
        // Before and after results, with worked figures: 2000 to 1500 ms is 500 ms, 500/2000 =
        // 25.00%; 400 to 300 MB is 100 MB, 25.00%; 40.0 to 30.5 gives 9.50%; 100 to 80 ms is 20
        // ms, 20.00%; the size line shows the after value, 48 MB.
        GtoexBackupPerformanceReport.generateReport(new PerformanceTestResult(2000, 400, 40.0, 100, 50),
                new PerformanceTestResult(1500, 300, 30.5, 80, 48));
        String report;
        try (Stream<Path> files = Files.list(dir)) {
            // The report directory was wiped first, so the first file listed is the one just
            // written.
            report = Files.readString(files.findFirst().orElseThrow());
        }
        for (String line : new String[] {"执行时间: 2000 ms", "执行时间: 1500 ms", "执行时间改善: 500 ms (25.00%)",
                "内存使用改善: 100 MB (25.00%)", "CPU使用率改善: 9.50%", "系统响应时间改善: 20 ms (20.00%)", "备份文件大小: 48 MB"}) {
            assertTrue(report.contains(line), line + " in\n" + report);
        }
    }
}
