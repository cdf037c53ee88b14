/*
 * Draws a computer block on the client using the blockstate model variant that matches its facing.
 * When the block entity supplies a monitor texture, it then overlays a full-bright 5:3 textured
 * quad. Both stages run inside one pushed pose, so no transform leaks to later block entities. The
 * screen quad has its own nested push, so its centring, turn and offsets apply only to the quad.
 */
package mods.hexagon.craftcompute.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.blocks.ComputerBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class ComputerBlockEntityRenderer implements BlockEntityRenderer<ComputerBlockEntity> {

    /**
     * Kept only to reach the block render dispatcher in render.
     */
    private final BlockEntityRendererProvider.Context context;
    private static final ModelResourceLocation COMPUTER_MODEL_LOCATION =
            new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("craftcompute", "computer"), "facing=north");

    public ComputerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.context = context;
    }

    @Override
    public void render(ComputerBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {

        BlockState state = blockEntity.getBlockState();

        // A block entity whose state is no longer a ComputerBlock draws nothing. This also stops
        // the FACING lookup below from throwing on a state that lacks that property.
        if (!(state.getBlock() instanceof ComputerBlock)) {
            return;
        }

        // Get the facing direction from the blockstate
        Direction facing = state.getValue(ComputerBlock.FACING);

        // Use pushPose/popPose to avoid transformation matrix conflicts
        poseStack.pushPose();

        // The variant key is built from the facing name, for example facing=east, so each
        // direction fetches its own baked model.
        BakedModel model = Minecraft.getInstance().getModelManager()
                .getModel(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("craftcompute", "computer"), "facing=" + facing.getName()));

        VertexConsumer blockBuilder = bufferSource.getBuffer(ItemBlockRenderTypes.getRenderType(state, false));

        // Render the computer model variant selected for the block's facing; the
        // variant carries its own rotation, so no extra rotation is applied here.
        context.getBlockRenderDispatcher().getModelRenderer().tesselateBlock(
                blockEntity.getLevel(),
                model,
                state,
                blockEntity.getBlockPos(),
                poseStack,
                blockBuilder,
                false,
                blockEntity.getLevel().getRandom(),
                state.getSeed(blockEntity.getBlockPos()),
                combinedOverlay
        );

        // Get the monitor texture for this computer
        ResourceLocation texture = blockEntity.getTextureLocation(0);

        if (texture != null) {
            poseStack.pushPose();

            // Render a simple textured quad on the computer's monitor area.
            poseStack.translate(0.5, 0.5, 0.5);
            // Turns local +Z toward the facing direction about the block centre set just above:
            // SOUTH stays at 0, EAST takes 90, NORTH 180 and WEST 270.
            float rotation = switch (facing) {
                case NORTH -> 180f;
                case SOUTH -> 0f;
                case WEST -> 270f;
                case EAST -> 90f;
                default -> 0f;
            };
            poseStack.mulPose(Axis.YP.rotationDegrees(rotation));

            // Small inset so quad sits on the monitor cut-out
            poseStack.translate(0.0, 0, -0.3115);

            // Quad half extents (width x height)
            float height = 0.49f;
            // The half width is 0.49 × 5/3 ≈ 0.817, so the quad measures about 1.63 by 0.98
            // blocks, wider than the block itself.
            float width = height * (5f / 3f);
            
            // Move to top
            poseStack.translate(0, 0.45, 0);

            // After the inset and the lift, the quad centre sits 0.95 above the block base and
            // 0.3115 from the centre on the side opposite the facing. The quad spans heights 0.46
            // to 1.44.
            VertexConsumer builder = bufferSource.getBuffer(RenderType.entityCutout(texture));
            // The vertices run counter-clockwise as seen from local +Z, matching the +Z normal.
            // V=1 at the bottom edge keeps the image upright. Light 240 is packed full block
            // light, so the screen shows at full brightness whatever combinedLight is.
            Matrix4f matrix = poseStack.last().pose();

            // Draw a single quad facing the positive Z (rendered in local space)
            builder.addVertex(matrix, -width, -height, 0f).setColor(255,255,255,255).setUv(0f, 1f).setOverlay(combinedOverlay).setLight(240).setNormal(0f,0f,1f);
            builder.addVertex(matrix,  width, -height, 0f).setColor(255,255,255,255).setUv(1f, 1f).setOverlay(combinedOverlay).setLight(240).setNormal(0f,0f,1f);
            builder.addVertex(matrix,  width,  height, 0f).setColor(255,255,255,255).setUv(1f, 0f).setOverlay(combinedOverlay).setLight(240).setNormal(0f,0f,1f);
            builder.addVertex(matrix, -width,  height, 0f).setColor(255,255,255,255).setUv(0f, 0f).setOverlay(combinedOverlay).setLight(240).setNormal(0f,0f,1f);

            poseStack.popPose();
        }

        poseStack.popPose();
    }
}
