// Stand-in for Minecraft 1.21.1 (see README): the chunk render type of a block.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    public static RenderType getRenderType(BlockState state, boolean cutoutLeaves) {
        return RenderType.solid();
    }
}
