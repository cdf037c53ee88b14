// Stand-in for NeoForge 21.1 (see README): marks the events that are posted on a mod's bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
