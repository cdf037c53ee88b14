// Stand-in for Minecraft 1.21.1 (see README): a block position, packed into a long as Minecraft packs it.
package net.minecraft.core;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * A record here, so unlike Minecraft's BlockPos class it cannot be subclassed, as Minecraft's
 * mutable variant does.
 */
public record BlockPos(int x, int y, int z) {
    public static final StreamCodec<FriendlyByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BlockPos decode(FriendlyByteBuf buf) {
            return BlockPos.of(buf.readLong());
        }

        @Override
        public void encode(FriendlyByteBuf buf, BlockPos pos) {
            buf.writeLong(pos.asLong());
        }
    };

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public BlockPos relative(Direction direction) {
        return new BlockPos(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ());
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
