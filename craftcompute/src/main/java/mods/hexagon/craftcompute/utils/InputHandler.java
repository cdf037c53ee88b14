/*
 * Keeps the block position of the active computer in one static field that setActiveComputer
 * overwrites.
 */
package mods.hexagon.craftcompute.utils;

import net.minecraft.core.BlockPos;

public class InputHandler {
    
    private static BlockPos activeComputerPos = null;

    public static void setActiveComputer(BlockPos pos) {
        activeComputerPos = pos;
    }

}
