// Stand-in for Minecraft 1.21.1 (see README): the client's end of the connection: applies block updates and block entity data to the
// client level, and passes custom payloads through their registered codec to their handler.
package net.minecraft.client.multiplayer;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final IPayloadContext context = new IPayloadContext() {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            minecraft.execute(task);
            // The returned future is already complete whether or not the task has run; NeoForge's
            // future completes only once the queued work has run.
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public Player player() {
            return minecraft.player;
        }
    };

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            NetworkRegistry.handle(custom.payload(), context);
        } else if (packet instanceof ClientboundBlockUpdatePacket update) {
            // Flags 0 here, whereas Minecraft applies the update through
            // setServerVerifiedBlockState with flags 19.
            minecraft.level.setBlock(update.pos(), update.blockState(), 0);
        } else if (packet instanceof ClientboundBlockEntityDataPacket data) {
            BlockEntity blockEntity = minecraft.level.getBlockEntity(data.getPos());
            if (blockEntity != null && blockEntity.getType() == data.getType()) {
                blockEntity.loadWithComponents(data.getTag(), minecraft.level.registryAccess());
            }
        }
    }
}
