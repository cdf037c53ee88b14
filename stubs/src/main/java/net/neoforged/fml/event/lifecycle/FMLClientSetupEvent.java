// Stand-in for NeoForge 21.1 (see README): client setup, posted on each mod's bus.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
