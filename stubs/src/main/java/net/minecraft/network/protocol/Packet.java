// Stand-in for Minecraft 1.21.1 (see README): a packet for a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
