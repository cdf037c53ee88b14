/*
 * Draws a flatscreen's texture as one full-bright quad sized from the block entity's screen width
 * and height. The quad is centred on the block and turned to the block's horizontal facing plus
 * any stored rotation offset. Nothing is drawn until the block entity has both a linked computer
 * position and a texture.
 */
package mods.hexagon.craftcompute.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Matrix4f;

/**
 * Renders the screen texture of a flatscreen monitor linked to a computer.
 */
public class FlatscreenBlockEntityRenderer implements BlockEntityRenderer<MonitorBlockEntity> {
    
    public FlatscreenBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // No-op constructor
    }

    @Override
    public void render(MonitorBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                      MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
        // With no linked computer there is no screen. The null check that follows covers a linked
        // monitor whose getTextureLocation returns null.
        if (blockEntity.getComputerPos() == null) {
            return;
        }
        
        // Get the texture location
        var textureLocation = blockEntity.getTextureLocation();
        if (textureLocation == null) {
            return;
        }
        
        // These prints go to standard output on every frame this block entity is drawn.
        System.out.println("[FlatscreenBER] Rendering flatscreen with texture: " + textureLocation);
        System.out.println("[FlatscreenBER] Screen size: " + blockEntity.getScreenWidth() + "x" + blockEntity.getScreenHeight());
        
        poseStack.pushPose();
        
        // Get facing direction
        var state = blockEntity.getBlockState();
        var facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        
        // Rotate to match block facing
        float rotationY = switch (facing) {
            // Local +Z ends up pointing along the facing: SOUTH 0, EAST 90, NORTH 180, and WEST
            // -90, which is the same turn as 270.
            case NORTH -> 180f;
            case SOUTH -> 0f;
            case WEST -> -90f;
            case EAST -> 90f;
            default -> 0f;
        };
        
        // The rotation pivots on the block centre, so the screen stays centred on its block.
        poseStack.translate(0.5, 0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotationY));
        
        // Apply additional rotation offset if set
        float rotationOffset = blockEntity.getRotationOffset();
        // The offset is stacked on the facing turn about the same centre axis, so zero leaves the
        // facing result unchanged.
        poseStack.mulPose(Axis.YP.rotationDegrees(rotationOffset));
        
        // Half extents of the screen quad
        float halfWidth = blockEntity.getScreenWidth() / 2.0f;
        float halfHeight = blockEntity.getScreenHeight() / 2.0f;
        
        // Move forward slightly from the block face
        poseStack.translate(0, 0.5, 0.51f);
        
        // After the lift and the push forward, the quad centre is at mid-height and 0.51 from the
        // block centre along local +Z. That is 0.01 past the block face, so the two do not
        // z-fight. The translucent render type lets texture alpha show through.
        VertexConsumer builder = bufferSource.getBuffer(RenderType.entityTranslucent(textureLocation));
        Matrix4f matrix = poseStack.last().pose();
        
        // Corners go counter-clockwise seen from local +Z with V=1 at the bottom, so the image
        // stays upright. Light 240 draws it at full block light.
        builder.addVertex(matrix, -halfWidth, -halfHeight, 0f)
            .setColor(255, 255, 255, 255)
            .setUv(0f, 1f)
            .setOverlay(combinedOverlay)
            .setLight(240)
            .setNormal(0f, 0f, 1f);
        
        builder.addVertex(matrix, halfWidth, -halfHeight, 0f)
            .setColor(255, 255, 255, 255)
            .setUv(1f, 1f)
            .setOverlay(combinedOverlay)
            .setLight(240)
            .setNormal(0f, 0f, 1f);
        
        builder.addVertex(matrix, halfWidth, halfHeight, 0f)
            .setColor(255, 255, 255, 255)
            .setUv(1f, 0f)
            .setOverlay(combinedOverlay)
            .setLight(240)
            .setNormal(0f, 0f, 1f);
        
        builder.addVertex(matrix, -halfWidth, halfHeight, 0f)
            .setColor(255, 255, 255, 255)
            .setUv(0f, 0f)
            .setOverlay(combinedOverlay)
            .setLight(240)
            .setNormal(0f, 0f, 1f);

        System.out.println("[FlatscreenBER] Rendered flatscreen");
        
        poseStack.popPose();
    }

}
