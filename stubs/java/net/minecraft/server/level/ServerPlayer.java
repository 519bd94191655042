// Stand-in for Minecraft's ServerPlayer (host stub for the GTOEX build): a player on the server, with permission level and command source.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private Abilities clientAbilities = new Abilities();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    /** Sends the abilities to the client: the copy the client now sees is kept (getClientAbilities). */
    public void m_6885_() {
        clientAbilities = m_150110_().copy();
    }

    public Abilities getClientAbilities() {
        return clientAbilities;
    }

    /** Op level set on the server for this player's name (0 when not an op). */
    public int getPermissionLevel() {
        return server.getPermissionLevel(m_7755_().getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getPermissionLevel(), m_7755_().getString());
    }

    @Override
    public void receiveMessage(Message message) {
        super.receiveMessage(message);
        server.onPlayerMessage(this, message);
    }
}
