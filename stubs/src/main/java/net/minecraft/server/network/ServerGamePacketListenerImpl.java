// Stand-in for Minecraft 1.21.1 (see README): the server's end of a player's connection; a loopback to the one client.
package net.minecraft.server.network;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final ClientPacketListener client;

    public ServerGamePacketListenerImpl(ClientPacketListener client) {
        this.client = client;
    }

    public void send(Packet<?> packet) {
        client.handle(packet);
    }
}
