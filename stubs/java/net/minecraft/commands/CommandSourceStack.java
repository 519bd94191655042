// Stand-in for Minecraft's CommandSourceStack (host stub for the GTOEX build): who runs a command, with which permission level, where output goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    /** entity null = the console (or a command block). */
    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public String m_81368_() {
        return textName;
    }

    /** Sends the feedback to the source; with allowLogging, a player's feedback is also logged to the console. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        send(new Player.Message(Player.Message.Kind.SYSTEM, text));
        if (allowLogging && entity != null) {
            server.sendSystemMessage(Component.m_237113_("[" + textName + ": " + text.getString() + "]"));
        }
    }

    public void m_81352_(Component message) {
        send(new Player.Message(Player.Message.Kind.FAILURE, message));
    }

    private void send(Player.Message message) {
        if (entity instanceof Player player) {
            player.receiveMessage(message);
        } else if (entity == null) {
            server.consoleMessage(message);
        }
    }
}
