/*
 * Drives the mod's config screen through a test Minecraft client, opening it the way the mods list
 * does. Widgets are found by the text drawn in a fresh render pass, and the tests click, type,
 * scroll and press keys at those positions. A row's value is the first text drawn right of the row
 * name and within 20 pixels vertically, ignoring the default button's label. Tests that save or
 * change the file restore the defaults in finally blocks and wait for the reload. The last test
 * checks validateConfig against one out-of-range value per setting.
 */
package com.galberen.gtoex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

/** The config screen opened from the mods list: edits, save, load saved, reset all, cancel, validation. */
class GtoexConfigScreenTest {
    private static final Minecraft MC = Minecraft.m_91087_();
    private static final Path FILE = Path.of("config", "gtoexconfig.toml");
    /**
     * Empty parent screen; saving and cancelling must return to exactly this object.
     */
    private static final Screen MODS = new Screen(Component.m_237113_("Mods")) {
    };

    private static void open() {
        TestGame.loadMod();
        MC.m_91152_(MODS);
        var factory = ModList.get().getModContainerById("gtoex").orElseThrow()
                .getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class).orElseThrow();
        // The factory receives the current mods screen as its parent, which is where closing leads
        // back to.
        MC.m_91152_(factory.screenFunction().apply(MC, MC.getScreen()));
    }

    /** The label drawn right of the row's name (any label when row is null), not the default button's. */
    private static GuiGraphics.Draw find(String row, String label) {
        // Rendered anew on each call, so positions reflect the latest scroll and edits.
        GuiGraphics g = MC.render(0, 0);
        GuiGraphics.Draw name = row == null ? null : g.findText(row);
        // With no label, the first text right of the row other than the default label and an
        // underscore is taken as the row's value.
        return g.getDraws().stream().filter(d -> d.kind().equals("text") && (label == null
                        ? name != null && !d.text().equals("默认") && !d.text().equals("_") : d.text().equals(label))
                        && (name == null || d.x1() > name.x2() && Math.abs(d.y1() - name.y1()) < 20))
                .findFirst().orElseThrow(() -> new AssertionError(row + " / " + label + "\n" + g));
    }

    private static void click(String row, String label) {
        GuiGraphics.Draw d = find(row, label);
        // Clicks at the horizontal centre of the text, 4 pixels below its top.
        MC.click((d.x1() + d.x2()) / 2.0, d.y1() + 4);
    }

    private static String value(String row) {
        return find(row, null).text();
    }

    private static void restoreDefaults() throws InterruptedException {
        GtoexConfigManager.getInstance().resetToDefaults();
        TestGame.await("the config file to reload", () -> Config.commandsEnabled && Config.backupInterval == 60);
    }

    @Test
    void editsAreSavedToTheFileAndTheModsListReturns() throws Exception {
        open();
        click("启用所有命令", "是");
        assertEquals("否", value("启用所有命令"));
        // The interval row starts off screen; after a full scroll down and back up, a small scroll
        // of -10 brings it into view.
        assertNull(MC.render(0, 0).findText("备份间隔(分钟)"));
        MC.scroll(200, 100, -100);
        assertNotNull(MC.render(0, 0).findText("吞噬盘掉落概率(%)"));
        MC.scroll(200, 100, 100);
        MC.scroll(200, 100, -10);
        click("备份间隔(分钟)", "60");
        MC.type("00");
        // Key 259 is GLFW backspace: typing 00 after 60 gives 6000, and one backspace leaves 600.
        MC.pressKey(259);
        assertEquals("600", value("备份间隔(分钟)"));
        try {
            click(null, "保存配置");
            // Saving returns to the parent screen and writes the file, and the reload then updates
            // Config.
            assertSame(MODS, MC.getScreen());
            assertTrue(Files.readString(FILE).contains("interval = 600"));
            TestGame.await("the config file to reload", () -> Config.backupInterval == 600 && !Config.commandsEnabled);
        } finally {
            restoreDefaults();
        }
    }

    @Test
    void loadSavedDefaultButtonResetAllAndCancel() throws Exception {
        open();
        click("启用所有命令", "是");
        // Loading the saved config throws away the unsaved toggle.
        click(null, "加载保存配置");
        assertEquals("是", value("启用所有命令"));
        MC.scroll(200, 100, -1);
        click("/gtoex add 命令权限等级", "1");
        MC.type("2");
        // The click leaves the cursor after 1, so typing 2 gives 12; the row's default button then
        // brings back 1.
        assertEquals("12", value("/gtoex add 命令权限等级"));
        click("/gtoex add 命令权限等级", "默认");
        assertEquals("1", value("/gtoex add 命令权限等级"));

        try {
            // Changes the value outside the screen, so the reopened screen must show the current
            // value.
            Config.COMMANDS_ENABLED.set(false);
            TestGame.await("the config file to reload", () -> !Config.commandsEnabled);
            open();
            assertEquals("否", value("启用所有命令"));
            click(null, "恢复默认配置");
            assertEquals("是", value("启用所有命令"));
            String file = Files.readString(FILE);
            // Reset all writes the file immediately, and no setting remains saved as false.
            assertFalse(file.contains("= false"), file);

            click("启用 /gtoex add 命令", "是");
            // Cancel drops the pending toggle, so the file text is identical to the text read
            // before it.
            click(null, "取消");
            assertSame(MODS, MC.getScreen());
            assertEquals(file, Files.readString(FILE));
        } finally {
            restoreDefaults();
        }
    }

    @Test
    void dropChanceTakesBackspaceAndDigitsUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // A German locale writes 1.0 as 1,0, so the field must handle a comma decimal separator.
        Locale.setDefault(Locale.GERMANY);
        try {
            open();
            MC.scroll(200, 100, -100);
            click("吞噬盘掉落概率(%)", "1,0");
            // After backspace the field shows 0,0, and typing 5 then leads to a saved chance of
            // 0.05.
            MC.pressKey(259);
            assertEquals("0,0", value("吞噬盘掉落概率(%)"));
            MC.type("5");
            click(null, "保存配置");
            TestGame.await("the config file to reload", () -> Config.voraciousDiskDropChance == 0.05);
        } finally {
            Locale.setDefault(locale);
            restoreDefaults();
            TestGame.await("the config file to reload", () -> Config.voraciousDiskDropChance == 1.0);
        }
    }

    /**
     * Sets one bad value, asks the manager to validate, and restores the old value in finally, so
     * each check sees exactly one bad setting.
     */
    private static <T> boolean validWith(ForgeConfigSpec.ConfigValue<T> value, T bad) {
        T old = value.get();
        value.set(bad);
        try {
            return GtoexConfigManager.getInstance().validateConfig();
        } finally {
            value.set(old);
        }
    }

    @Test
    void validateConfigRefusesEachOutOfRangeSetting() {
        TestGame.resetConfig();
        GtoexConfigManager manager = GtoexConfigManager.getInstance();
        assertTrue(manager.validateConfig());
        // Each value lies outside the accepted range of its setting, and a single bad setting is
        // enough to fail validation.
        assertFalse(validWith(Config.ADD_COMMAND_PERMISSION_LEVEL, 5));
        assertFalse(validWith(Config.DELETE_COMMAND_PERMISSION_LEVEL, -1));
        assertFalse(validWith(Config.BACKUP_COMMAND_PERMISSION_LEVEL, 5));
        assertFalse(validWith(Config.BACKUP_INTERVAL, 14));
        assertFalse(validWith(Config.BACKUP_INTERVAL, 1441));
        assertFalse(validWith(Config.BACKUP_RETENTION_COUNT, 0));
        assertFalse(validWith(Config.BACKUP_RETENTION_COUNT, 101));
        assertFalse(validWith(Config.GOOD_STUFF_MODE, 0));
        assertFalse(validWith(Config.GOOD_STUFF_MODE, 5));
        assertFalse(validWith(Config.GOOD_STUFF_ITEM_THRESHOLD, 0L));
        assertFalse(validWith(Config.GOOD_STUFF_INFINITE_DIGITS, 101));
        assertFalse(validWith(Config.VORACIOUS_DISK_DROP_CHANCE, -0.5));
        assertFalse(validWith(Config.VORACIOUS_DISK_DROP_CHANCE, 100.5));
        // validWith restored every value, so validation passes again.
        assertTrue(manager.validateConfig());
    }
}
