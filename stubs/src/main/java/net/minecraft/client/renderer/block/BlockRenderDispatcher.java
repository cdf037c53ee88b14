// Stand-in for Minecraft 1.21.1 (see README): finds a block state's model and draws it.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelManager modelManager;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public BakedModel getBlockModel(BlockState state) {
        // Builds a location and asks the manager on every call; Minecraft reads the model from its
        // block model shaper's cached map.
        return modelManager.getModel(new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), state.getVariant()));
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }
}
