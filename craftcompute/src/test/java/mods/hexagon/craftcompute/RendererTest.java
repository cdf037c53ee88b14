/*
 * Checks the block entity renderers of the computer, monitor and flatscreen on the client side.
 * Blocks are set only in the client level and rendered once through TestGame.render. The result is
 * read as buffers keyed by render type, with screen quads looked up by the computer's texture
 * location for a display. MODELS is the model renderer's list of drawn baked models; render clears
 * it first, so after each render it holds only that render's models.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;
import mods.hexagon.craftcompute.blocks.ComputerBlock;
import mods.hexagon.craftcompute.renderers.FlatscreenBlockEntityRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class RendererTest extends TestGame {
    /**
     * Read once when the class loads; render clears and refills this same list, so it reflects the
     * latest render.
     */
    private static final List<BakedModel> MODELS = TestGame.client().getBlockRenderer().getModelRenderer().getRendered();

    /**
     * Keeps only the render types that carry a texture, which is how the monitor test counts the
     * screens drawn.
     */
    private static List<RenderType> screens(Map<RenderType, BufferBuilder> buffers) {
        return buffers.keySet().stream().filter(type -> type.texture() != null).toList();
    }

    private static BakedModel model(String block, String variant) {
        return new SimpleBakedModel(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("craftcompute", block), variant));
    }

    /**
     * Distance between two vertices, using their first three floats as x, y, z. For a 2.0 by 0.5
     * screen, vertices 0 to 1 give 2.0 and vertices 1 to 2 give 0.5.
     */
    private static float side(BufferBuilder quad, int from, int to) {
        float[] a = quad.vertices().get(from);
        float[] b = quad.vertices().get(to);
        return new Vector3f(a[0], a[1], a[2]).distance(b[0], b[1], b[2]);
    }

    @Test
    void computerDrawsItsFacingModelAndDisplayZero() {
        ComputerBlockEntity computer = TestGame.clientBlock(Craftcompute.COMPUTER_BLOCK.get().defaultBlockState()
                .setValue(ComputerBlock.FACING, Direction.EAST), new BlockPos(230, 64, 230));
        Map<RenderType, BufferBuilder> buffers = TestGame.render(computer);
        assertEquals(List.of(model("computer", "facing=east")), MODELS);
        // Display 0 is drawn by the computer itself as one four-vertex quad in an entityCutout
        // layer.
        assertEquals(4, buffers.get(RenderType.entityCutout(computer.getTextureLocation(0))).vertices().size());
    }

    @Test
    void monitorDrawsItsModelAndTheLinkedDisplayOfItsMode() {
        ComputerBlockEntity computer = TestGame.clientComputer(new BlockPos(231, 64, 230));
        MonitorBlockEntity monitor = TestGame.clientMonitor(Craftcompute.MONITOR_BLOCK.get(), new BlockPos(232, 64, 230));
        // Before it is linked, the monitor draws its model with an empty variant but no textured
        // screen.
        assertEquals(List.of(), screens(TestGame.render(monitor)));
        assertEquals(List.of(model("monitor", "")), MODELS);

        monitor.setComputerPos(computer.getBlockPos());
        // Once linked, the monitor draws the computer's display 0 as a quad in an
        // entityTranslucent layer.
        assertEquals(4, TestGame.render(monitor).get(RenderType.entityTranslucent(computer.getTextureLocation(0))).vertices().size());
        monitor.setSelectedMode(5);
        List<RenderType> screens = screens(TestGame.render(monitor));
        assertEquals(1, screens.size());
        // With mode 5 there is still exactly one screen, and its texture is the one held by the
        // computer's display 1 texture manager.
        assertSame(computer.getTextureManager(1).getTexture(), TestGame.client().getTextureManager().getTexture(screens.get(0).texture()));
    }

    @Test
    void flatscreenDrawsOnlyItsScreenAtItsSize() {
        ComputerBlockEntity computer = TestGame.clientComputer(new BlockPos(233, 64, 230));
        MonitorBlockEntity flatscreen = TestGame.clientMonitor(Craftcompute.FLATSCREEN_BLOCK.get(), new BlockPos(234, 64, 230));
        flatscreen.setComputerPos(computer.getBlockPos());
        flatscreen.setScreenSize(2.0f, 0.5f);
        BufferBuilder quad = TestGame.render(flatscreen).get(RenderType.entityTranslucent(computer.getTextureLocation(0)));
        // A flatscreen draws no block model, only the screen quad, whose sides match the width and
        // height given to setScreenSize.
        assertTrue(MODELS.isEmpty());
        assertEquals(2.0f, side(quad, 0, 1), 1e-4);
        assertEquals(0.5f, side(quad, 1, 2), 1e-4);
    }

    @Test
    void flatscreenScreenIsCentredInFrontOfItsFacing() {
        ComputerBlockEntity computer = TestGame.clientComputer(new BlockPos(235, 64, 230));
        MonitorBlockEntity flatscreen = TestGame.clientBlock(Craftcompute.FLATSCREEN_BLOCK.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), new BlockPos(236, 64, 230));
        flatscreen.setComputerPos(computer.getBlockPos());
        MultiBufferSource.BufferSource flatscreenRendered = new MultiBufferSource.BufferSource();
        // The renderer is also built directly with a null context and drawn into its own buffers,
        // so the direct path and the dispatcher path are both checked for the same centre.
        new FlatscreenBlockEntityRenderer(null).render(flatscreen, 0f, new PoseStack(), flatscreenRendered, 0xF000F0, 0);
        for (Map<RenderType, BufferBuilder> buffers : List.of(TestGame.render(flatscreen), flatscreenRendered.buffers())) {
            Vector3f centre = new Vector3f();
            for (float[] vertex : buffers.get(RenderType.entityTranslucent(computer.getTextureLocation(0))).vertices()) {
                // Adding each of the four vertices divided by four gives their mean, the centre of
                // the quad.
                centre.add(vertex[0] / 4, vertex[1] / 4, vertex[2] / 4);
            }
            // Facing east, the centre sits half a block up and across, at x 1.01, which is 0.01
            // beyond the block's east face at x = 1.
            assertTrue(centre.distance(1.01f, 0.5f, 0.5f) < 1e-4, "screen centre " + centre);
        }
    }
}
