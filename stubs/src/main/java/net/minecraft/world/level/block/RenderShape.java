// Stand-in for Minecraft 1.21.1 (see README): how a block's own model is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL, ENTITYBLOCK_ANIMATED
}
