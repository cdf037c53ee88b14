// Stand-in for Minecraft 1.21.1 (see README): reads and writes a value on a buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
