/*
 * Loads the mod, then checks that the generated TOML file holds the expected default lines and
 * that the static Config fields mirror them, including a digit count turned into a power of ten.
 * It then edits the file on disk and waits for the change to be picked up. Valid values apply, an
 * out-of-range interval falls back to 60 and is written back to the file, and the deleted text
 * guide is created again. The finally block restores the original text and waits for the reload so
 * later tests start from the defaults.
 */
package com.galberen.gtoex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The config file's defaults fill Config, out-of-range values fall back, an edited file reloads. */
class GtoexConfigLoadTest {
    private static final Path FILE = Path.of("config", "gtoexconfig.toml");
    private static final Path DOC = Path.of("config", "gtoexconfig-ch_zn.txt");

    @Test
    void fileDefaultsFillConfigAndAnEditedFileReloads() throws Exception {
        TestGame.loadMod();
        String text = Files.readString(FILE);
        for (String line : List.of("enabled = true", "permissionLevel = 1", "interval = 60", "retentionCount = 5",
                "directory = \"GTOEX-backup\"", "mode = 3", "itemThreshold = 100000", "infiniteDigits = 30", "dropChance = 1.0")) {
            assertTrue(text.contains(line), line);
        }
        // infiniteDigits = 30 shows up in Config as 10^30, not as the number 30.
        assertEquals(List.of(true, true, 1, 1, 60, 5, "GTOEX-backup", true, 3, 100000L, 100000L, BigInteger.TEN.pow(30), 1.0),
                List.of(Config.commandsEnabled, Config.backupEnabled, Config.addCommandPermissionLevel,
                        Config.backupCommandPermissionLevel, Config.backupInterval, Config.backupRetentionCount,
                        Config.backupDirectory, Config.backupNotification, Config.goodStuffMode,
                        Config.goodStuffItemThreshold, Config.goodStuffFluidThreshold, Config.goodStuffInfiniteValue,
                        Config.voraciousDiskDropChance));
        assertTrue(Files.readString(DOC).contains("config/gtoexconfig.toml"));

        // Deletes the guide so that the later wait can show the reload recreates it.
        Files.delete(DOC);
        try {
            Files.writeString(FILE, text.replace("mode = 3", "mode = 2").replace("infiniteDigits = 30", "infiniteDigits = 3")
                    .replace("interval = 60", "interval = 5"));
            // Three digits give 10^3 = 1000, which signals that the edited file has been loaded.
            TestGame.await("the config file to reload", () -> BigInteger.valueOf(1000).equals(Config.goodStuffInfiniteValue));
            assertEquals(2, Config.goodStuffMode);
            // An interval of 5 fails validation (the validation test rejects 14), so 60 stays in
            // Config and is also written back to the file.
            assertEquals(60, Config.backupInterval);
            assertTrue(Files.readString(FILE).contains("interval = 60"));
            TestGame.await("the config file to reload", () -> Files.exists(DOC));
        } finally {
            Files.writeString(FILE, text);
            TestGame.await("the config file to reload", () -> Config.goodStuffMode == 3 && Config.goodStuffInfiniteValue.equals(BigInteger.TEN.pow(30)));
        }
    }
}
