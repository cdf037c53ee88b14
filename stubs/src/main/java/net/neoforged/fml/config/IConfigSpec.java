// Stand-in for NeoForge 21.1 (see README): a config specification.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
