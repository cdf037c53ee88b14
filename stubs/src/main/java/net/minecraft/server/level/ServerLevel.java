// Stand-in for Minecraft 1.21.1 (see README): the server's level; block updates go to every player's client.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Sends at once to every player; Minecraft queues the change and sends it only to players
        // tracking the chunk.
        BlockEntity blockEntity = getBlockEntity(pos);
        Packet<?> data = blockEntity == null ? null : blockEntity.getUpdatePacket();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.send(new ClientboundBlockUpdatePacket(pos, getBlockState(pos)));
            if (data != null) {
                player.connection.send(data);
            }
        }
    }
}
