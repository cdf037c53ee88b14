// Stand-in for Minecraft 1.21.1 (see README): the registries a level or a buffer gives access to.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
