/*
 * Carries a block position and a thumb drive UUID from the server to the client, so the client's
 * copy of the computer at that position can record the drive's id.
 */
package mods.hexagon.craftcompute.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ThumbDriveSyncPayload(BlockPos pos, UUID thumbDriveId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ThumbDriveSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("craftcompute", "thumb_drive_sync")
    );
    
    /**
     * The codec registered in ModNetworking writes the position through BlockPos's own codec, then
     * the UUID as two longs with the most significant half first. decode must read the fields back
     * in exactly this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ThumbDriveSyncPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ThumbDriveSyncPayload decode(RegistryFriendlyByteBuf buf) {
            BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
            UUID uuid = new UUID(buf.readLong(), buf.readLong());
            return new ThumbDriveSyncPayload(pos, uuid);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ThumbDriveSyncPayload payload) {
            BlockPos.STREAM_CODEC.encode(buf, payload.pos());
            buf.writeLong(payload.thumbDriveId().getMostSignificantBits());
            buf.writeLong(payload.thumbDriveId().getLeastSignificantBits());
        }
    };

    /**
     * A separate FriendlyByteBuf read/write pair with write below, using the buffer's own block
     * position and UUID formats instead of STREAM_CODEC.
     */
    public ThumbDriveSyncPayload(FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readUUID());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUUID(thumbDriveId);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
