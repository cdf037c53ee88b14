package mods.hexagon.craftcompute.api;

/**
 * Craftcompute Public API
 * 
 * <p>This package contains the public API for the Craftcompute mod.
 * 
 * @see MonitorType
 */
public class PackageDocumentation {
    // This class exists solely for documentation purposes
}
