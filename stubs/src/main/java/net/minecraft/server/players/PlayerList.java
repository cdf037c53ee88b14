// Stand-in for Minecraft 1.21.1 (see README): the players on the server.
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * Only appends; Minecraft's also takes the connection and logs in.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : players) {
            player.connection.send(packet);
        }
    }
}
