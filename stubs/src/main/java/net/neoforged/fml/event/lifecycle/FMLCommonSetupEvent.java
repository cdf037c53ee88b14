// Stand-in for NeoForge 21.1 (see README): common setup, posted on each mod's bus.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
