/*
 * Smoke test of a full mod load. It checks that both disk ids resolve to the registered items and
 * that the creative tab lists both disks in order. It also checks that AE2 picks the mod's cell
 * handler for a disk, that the default config file is written with mode 3, and that a player at
 * permission level 2 can run the god command and get its chat reply.
 */
package com.galberen.gtoex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.storage.StorageCells;

import com.galberen.gtoex.ae2.GtoexCellHandler;
import com.galberen.gtoex.item.ModCreativeModeTabs;
import com.galberen.gtoex.item.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The host loads the mod and everything GTOEXMOD joins is in place. */
class GtoexModLoadTest {
    @Test
    void loaderRegistersDisksTabConfigCellHandlerAndCommands() throws Exception {
        TestGame.loadMod();

        assertEquals(ModItems.VOID_OF_INFINITE_RESONANCE.get(), TestGame.stack("gtoex:void_of_infinite_resonance", 1).m_41720_());
        // The ids differ from the field names: the voracious disk is registered under the
        // all-resonance id.
        assertEquals(ModItems.VORACIOUS_DISK.get(), TestGame.stack("gtoex:void_of_all_resonance", 1).m_41720_());
        assertEquals("[1 void_of_infinite_resonance, 1 void_of_all_resonance]",
                ModCreativeModeTabs.GTOEX_TAB.get().getDisplayItems().toString());

        ItemStack disk = new ItemStack(ModItems.VORACIOUS_DISK.get());
        assertInstanceOf(GtoexCellHandler.class, StorageCells.getHandler(disk));

        // TestGame.loadMod clears the config folder before its single load per JVM, so this reads
        // the file the mod wrote itself from defaults.
        String file = Files.readString(Path.of("config", "gtoexconfig.toml"));
        assertTrue(file.contains("mode = 3"), file);
        assertEquals(3, Config.goodStuffMode);

        MinecraftServer server = TestGame.startServer("load", false);
        ServerPlayer player = TestGame.login(server, "Steve", 2);
        assertEquals(1, TestGame.run(server, player, "gtoex god"));
        assertTrue(TestGame.chat(player).contains("你获得了神的庇佑"), TestGame.chat(player));
        server.stop();
    }
}
