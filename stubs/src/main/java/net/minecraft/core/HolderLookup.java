// Stand-in for Minecraft 1.21.1 (see README): access to the registries while reading and writing data.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
