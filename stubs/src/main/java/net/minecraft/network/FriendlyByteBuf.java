// Stand-in for Minecraft 1.21.1 (see README): a buffer with Minecraft's encodings, over a netty ByteBuf.
package net.minecraft.network;

import java.util.UUID;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readInt() {
        return source.readInt();
    }

    public void writeInt(int value) {
        source.writeInt(value);
    }

    public long readLong() {
        return source.readLong();
    }

    public void writeLong(long value) {
        source.writeLong(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new RuntimeException("VarInt too big");
            }
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int[] readVarIntArray() {
        // Allocates whatever count is read; Minecraft first throws a DecoderException when the
        // count exceeds the readable bytes.
        int[] values = new int[readVarInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readVarInt();
        }
        return values;
    }

    public void writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int value : values) {
            writeVarInt(value);
        }
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public void writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public void writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
    }
}
