/*
 * Draws monitor block entities, picking one of two layouts by block type. Flatscreen blocks get
 * only a screen quad, placed as FlatscreenBlockEntityRenderer places it but with the block
 * entity's stored offset added. Every other monitor draws its block model, shifted by a stored
 * model offset and turned by the rotation offset. When a computer is linked, it then draws a
 * fixed-size screen quad in that same frame. All screen quads use the linked texture at full
 * brightness.
 */
package mods.hexagon.craftcompute.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;
import mods.hexagon.craftcompute.blocks.FlatscreenBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class MonitorBlockEntityRenderer implements BlockEntityRenderer<MonitorBlockEntity> {

	public MonitorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(MonitorBlockEntity blockEntity, float partialTick, PoseStack poseStack,
							MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {

		// Check block type the block entity is for
		Block block = blockEntity.getBlockState().getBlock();
		
		// Route to appropriate renderer based on block type
		if (block instanceof FlatscreenBlock) {
			renderFlatscreen(blockEntity, partialTick, poseStack, bufferSource, combinedLight, combinedOverlay);
		} else {
			renderMonitor(blockEntity, partialTick, poseStack, bufferSource, combinedLight, combinedOverlay);
		}
	}
	
	private void renderMonitor(MonitorBlockEntity blockEntity, float partialTick, PoseStack poseStack,
							MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
		// A single push covers both the model and the screen, so the model offset and rotation
		// offset also move the screen quad.
		poseStack.pushPose();

		// Apply stored model offset
		Vector3f modelOffset = blockEntity.getModelOffset();
		poseStack.translate(modelOffset.x, modelOffset.y, modelOffset.z);

		// Apply rotation offset around the block center if set
		float rotationOffset = blockEntity.getRotationOffset();
		// Translating, rotating and translating back turns the model about the block centre
		// instead of its corner. A zero offset skips all three steps.
		if (rotationOffset != 0) {
			poseStack.translate(0.5, 0.5, 0.5);
			poseStack.mulPose(Axis.YP.rotationDegrees(rotationOffset));
			poseStack.translate(-0.5, -0.5, -0.5);
		}

		renderMonitorModel(blockEntity, poseStack, bufferSource, combinedLight, combinedOverlay);

		// Render the screen texture if assigned
		if (blockEntity.getComputerPos() != null) {
			renderMonitorScreen(blockEntity, poseStack, bufferSource, combinedLight, combinedOverlay);
		}

		poseStack.popPose();
	}

	private void renderMonitorModel(MonitorBlockEntity blockEntity, PoseStack poseStack,
									 MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
		BlockState state = blockEntity.getBlockState();
		BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
		// The model comes from the current blockstate and is drawn with a white tint, the block
		// entity's light and overlay, and empty model data.
		BakedModel model = blockRenderer.getBlockModel(state);

		// The whole model goes into this single cutout-mipped buffer.
		VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.cutoutMipped());

		blockRenderer.getModelRenderer().renderModel(
			poseStack.last(),
			vertexConsumer,
			state,
			model,
			1.0f, // red
			1.0f, // green
			1.0f, // blue
			combinedLight,
			combinedOverlay,
			ModelData.EMPTY,
			null
		);
	}

	private void renderMonitorScreen(MonitorBlockEntity blockEntity, PoseStack poseStack,
									  MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
		var textureLocation = blockEntity.getTextureLocation();
		if (textureLocation == null) return;

		poseStack.pushPose();

		// Screen is 23px wide x 15px tall at 1/16 scale, inset by half a pixel
		float pixelSize = 1f / 16f;
		float outwardOffset = pixelSize * 0.5f;
		// The half sizes work out to 23/32 − 1/32 = 0.6875 wide and 15/32 − 1/32 = 0.4375 tall.
		float width = 23f * pixelSize / 2f - outwardOffset;
		float height = 15f * pixelSize / 2f - outwardOffset;

		// Apply stored position offset
		Vector3f offset = blockEntity.getOffset();
		// Position on the upper part of the block, centered horizontally
		poseStack.translate(0.5f + offset.x, 0.89f + offset.y, 0.5f + offset.z);

		// With no stored offset, the quad centre sits at the block's horizontal centre and 0.89
		// up. No facing turn is applied here, so the screen faces +Z of the frame set by
		// renderMonitor, and only the rotation offset can turn it.
		VertexConsumer builder = bufferSource.getBuffer(RenderType.entityTranslucent(textureLocation));
		Matrix4f matrix = poseStack.last().pose();

		// Offset back slightly to avoid z-fighting
		float zOffset = -0.01f;

		// Make the quad larger to extend all edges - additional scaling
		float widthScale = width + 0.14f; // Extend left-right more
		// With the extra margins the half extents become 0.8275 by 0.46875, so the quad spans
		// about 1.655 by 0.9375 blocks. It is drawn 0.01 toward −Z from the translated centre.
		float heightScale = height + pixelSize * 0.5f; // Extend up-down more

		// The corners are counter-clockwise from +Z with V=1 at the bottom, giving an upright
		// image. Light 240 gives full brightness regardless of combinedLight.
		builder.addVertex(matrix, -widthScale, -heightScale, zOffset).setColor(255, 255, 255, 255).setUv(0f, 1f).setOverlay(combinedOverlay).setLight(240).setNormal(0f, 0f, 1f);
		builder.addVertex(matrix, widthScale, -heightScale, zOffset).setColor(255, 255, 255, 255).setUv(1f, 1f).setOverlay(combinedOverlay).setLight(240).setNormal(0f, 0f, 1f);
		builder.addVertex(matrix, widthScale, heightScale, zOffset).setColor(255, 255, 255, 255).setUv(1f, 0f).setOverlay(combinedOverlay).setLight(240).setNormal(0f, 0f, 1f);
		builder.addVertex(matrix, -widthScale, heightScale, zOffset).setColor(255, 255, 255, 255).setUv(0f, 0f).setOverlay(combinedOverlay).setLight(240).setNormal(0f, 0f, 1f);

		poseStack.popPose();
	}

	private void renderFlatscreen(MonitorBlockEntity blockEntity, float partialTick, PoseStack poseStack,
							 MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
		// The early exits match the plain monitor path: no linked computer or no texture means
		// nothing is drawn. No block model is drawn for a flatscreen here.
		if (blockEntity.getComputerPos() == null) {
			return;
		}
		
		// Get the texture location
		var textureLocation = blockEntity.getTextureLocation();
		if (textureLocation == null) {
			return;
		}
		
		poseStack.pushPose();
		
		// Get facing direction
		var state = blockEntity.getBlockState();
		var facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
		
		// Rotate to match block facing
		float rotationY = switch (facing) {
			// Turns local +Z to the facing: SOUTH 0, EAST 90, NORTH 180, WEST −90.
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
		poseStack.mulPose(Axis.YP.rotationDegrees(rotationOffset));
		
		// Half extents of the screen quad
		float halfWidth = blockEntity.getScreenWidth() / 2.0f;
		float halfHeight = blockEntity.getScreenHeight() / 2.0f;
		
		// Apply stored position offset
		Vector3f offset = blockEntity.getOffset();
		// Move forward from the block face
		poseStack.translate(offset.x, 0.5 + offset.y, 0.51f + offset.z);
		
		// The stored offset is added after both turns, so its x moves along the screen's width and
		// its z moves toward or away from the viewer. With a zero offset the centre stays at
		// mid-height, 0.51 from the block centre, which is 0.01 beyond the face.
		VertexConsumer builder = bufferSource.getBuffer(RenderType.entityTranslucent(textureLocation));
		Matrix4f matrix = poseStack.last().pose();
		
		// Corners are wound counter-clockwise from local +Z with V=1 at the bottom, and drawn at
		// light 240 for full brightness.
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
		
		poseStack.popPose();
	}

}
