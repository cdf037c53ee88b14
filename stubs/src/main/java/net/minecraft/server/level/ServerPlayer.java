// Stand-in for Minecraft 1.21.1 (see README): the server's copy of a player, with its connection.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, ServerGamePacketListenerImpl connection) {
        super(level, null);
        this.connection = connection;
    }
}
