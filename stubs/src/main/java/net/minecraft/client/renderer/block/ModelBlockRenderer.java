// Stand-in for Minecraft 1.21.1 (see README): draws block models; records which models were drawn.
package net.minecraft.client.renderer.block;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Neither method writes quads; each only records the model, and tesselateBlock always returns
 * true, where Minecraft returns whether it drew any.
 */
public class ModelBlockRenderer {
    private final List<BakedModel> rendered = new CopyOnWriteArrayList<>();

    public List<BakedModel> getRendered() {
        return rendered;
    }

    public boolean tesselateBlock(Level level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                                  VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int packedOverlay) {
        rendered.add(model);
        return true;
    }

    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                            float red, float green, float blue, int packedLight, int packedOverlay,
                            ModelData modelData, RenderType renderType) {
        rendered.add(model);
    }
}
