/*
 * Tells the client that the VM behind the computer at computerPos is ready, giving a monitor count
 * and an array of VNC ports. ModNetworking passes both values to that computer's block entity.
 */
package mods.hexagon.craftcompute.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record VmReadyPayload(BlockPos computerPos, int monitorCount, int[] vncPorts) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VmReadyPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("craftcompute", "vm_ready")
    );
    
    /**
     * The wire order is the position, then the monitor count as a varint, then the array length as
     * a varint followed by each port as a varint. An empty array writes only a zero length, and
     * decode sizes its array from that length before filling it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VmReadyPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public VmReadyPayload decode(RegistryFriendlyByteBuf buf) {
            BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
            int monitorCount = buf.readVarInt();
            int[] vncPorts = new int[buf.readVarInt()];
            for (int i = 0; i < vncPorts.length; i++) {
                vncPorts[i] = buf.readVarInt();
            }
            return new VmReadyPayload(pos, monitorCount, vncPorts);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, VmReadyPayload payload) {
            BlockPos.STREAM_CODEC.encode(buf, payload.computerPos());
            buf.writeVarInt(payload.monitorCount());
            buf.writeVarInt(payload.vncPorts().length);
            for (int port : payload.vncPorts()) {
                buf.writeVarInt(port);
            }
        }
    };

    /**
     * This pair writes the monitor count as a fixed four-byte int, while STREAM_CODEC writes it as
     * a varint, so bytes written by one format must not be read with the other.
     */
    public VmReadyPayload(FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readInt(), buf.readVarIntArray());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(computerPos);
        buf.writeInt(monitorCount);
        buf.writeVarIntArray(vncPorts);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
