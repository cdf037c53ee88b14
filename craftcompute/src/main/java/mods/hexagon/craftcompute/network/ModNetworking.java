/*
 * Sends two kinds of server-to-client payload and applies each on the client to the
 * ComputerBlockEntity at the position it carries. Server code builds a payload and passes it to
 * sendToClient or sendToAllClients, and the registered STREAM_CODEC writes it to bytes. On arrival
 * the matching handler queues work for the client main thread, looks up the block entity, and then
 * either stores the thumb drive id or passes on the VM's monitor count and VNC ports.
 */
package mods.hexagon.craftcompute.network;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Listening on the mod event bus lets the payload registration event reach
 * onRegisterPayloadHandlers while the mod loads.
 */
@EventBusSubscriber(modid = "craftcompute", bus = EventBusSubscriber.Bus.MOD)
public class ModNetworking {
    private static final String PROTOCOL_VERSION = "1";

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(final RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        
        // Register thumb drive sync payload
        registrar.playToClient(
                ThumbDriveSyncPayload.TYPE,
                ThumbDriveSyncPayload.STREAM_CODEC,
                ModNetworking::handleThumbDriveSync
        );
        
        // Register VM ready payload
        registrar.playToClient(
                VmReadyPayload.TYPE,
                VmReadyPayload.STREAM_CODEC,
                ModNetworking::handleVmReady
        );
    }
    
    private static void handleThumbDriveSync(ThumbDriveSyncPayload payload, IPayloadContext context) {
        // enqueueWork defers the lambda to the client main thread, where the level is read and the
        // block entity changed. The payload is dropped when no world is loaded or when the
        // position holds no ComputerBlockEntity, for example in an unloaded chunk.
        context.enqueueWork(() -> {
            // Client handler
            if (Minecraft.getInstance().level != null) {
                BlockEntity blockEntity = Minecraft.getInstance().level.getBlockEntity(payload.pos());
                if (blockEntity instanceof ComputerBlockEntity computer) {
                    computer.setThumbDriveId(payload.thumbDriveId());
                }
            }
        });
    }
    
    private static void handleVmReady(VmReadyPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Client handler
            if (Minecraft.getInstance().level != null) {
                BlockEntity blockEntity = Minecraft.getInstance().level.getBlockEntity(payload.computerPos());
                if (blockEntity instanceof ComputerBlockEntity computer) {
                    computer.onVmReady(payload.monitorCount(), payload.vncPorts());
                }
            }
        });
    }

    /**
     * Reaches only this one player's connection.
     */
    public static void sendToClient(CustomPacketPayload payload, ServerPlayer player) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    /**
     * The level is used only to reach the server: broadcastAll sends the packet to every player in
     * the player list, in any dimension.
     */
    public static void sendToAllClients(CustomPacketPayload payload, ServerLevel level) {
        var packet = new ClientboundCustomPayloadPacket(payload);
        level.getServer().getPlayerList().broadcastAll(packet);
    }
}
