// Stand-in for Forge's ServerStartedEvent (host stub for the GTOEX build): posted by MinecraftServer.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
