/*
 * Checks what loading the mod leaves in the game. That covers blocks, items and block entity types
 * under the mod namespace, the creative tab and its order, client renderers and the extra monitor
 * model, and the common config. The regeneration test first deletes or corrupts a texture file on
 * disk. It then fires FMLCommonSetupEvent by hand on the mod's own event bus and runs the work
 * that event queued.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import mods.hexagon.craftcompute.blocks.ComputerBlock;
import mods.hexagon.craftcompute.blocks.FlatscreenBlock;
import mods.hexagon.craftcompute.blocks.MonitorBlock;
import mods.hexagon.craftcompute.items.LinkerItem;
import mods.hexagon.craftcompute.items.PrintedPaperItem;
import mods.hexagon.craftcompute.items.ScrewdriverItem;
import mods.hexagon.craftcompute.items.ThumbDriveItem;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.junit.jupiter.api.Test;

class ModLoadTest extends TestGame {
    /**
     * Builds an id in the mod's namespace, e.g. id("linker") gives craftcompute:linker.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(Craftcompute.MODID, path);
    }

    @Test
    void loadRegistersContentRenderersModelsAndConfig() {
        assertInstanceOf(ComputerBlock.class, BuiltInRegistries.BLOCK.get(id("computer")));
        assertInstanceOf(MonitorBlock.class, BuiltInRegistries.BLOCK.get(id("monitor")));
        assertInstanceOf(FlatscreenBlock.class, BuiltInRegistries.BLOCK.get(id("flatscreen")));
        for (String block : List.of("computer", "monitor", "flatscreen")) {
            BlockItem item = assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id(block)));
            // Each block item must wrap the very block registered under the same path.
            assertSame(BuiltInRegistries.BLOCK.get(id(block)), item.getBlock());
        }
        assertInstanceOf(ThumbDriveItem.class, BuiltInRegistries.ITEM.get(id("thumb_drive")));
        assertInstanceOf(LinkerItem.class, BuiltInRegistries.ITEM.get(id("linker")));
        assertInstanceOf(ScrewdriverItem.class, BuiltInRegistries.ITEM.get(id("screwdriver")));
        assertInstanceOf(PrintedPaperItem.class, BuiltInRegistries.ITEM.get(id("printed_paper")));

        assertSame(Craftcompute.COMPUTER_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("computer")));
        // The monitor block entity type is valid for both the monitor and flatscreen blocks, but
        // not for the computer.
        assertTrue(Craftcompute.MONITOR_BE.get().isValid(Craftcompute.MONITOR_BLOCK.get().defaultBlockState()));
        assertTrue(Craftcompute.MONITOR_BE.get().isValid(Craftcompute.FLATSCREEN_BLOCK.get().defaultBlockState()));
        assertFalse(Craftcompute.MONITOR_BE.get().isValid(Craftcompute.COMPUTER_BLOCK.get().defaultBlockState()));

        List<Item> tab = Craftcompute.CRAFTCOMPUTE_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        // The tab's items must appear in exactly this order, with nothing extra.
        assertEquals(List.of(Craftcompute.COMPUTER_ITEM.get(), Craftcompute.MONITOR_ITEM.get(), Craftcompute.FLATSCREEN_ITEM.get(),
                Craftcompute.THUMB_DRIVE_ITEM.get(), Craftcompute.LINKER_ITEM.get(), Craftcompute.SCREWDRIVER_ITEM.get(),
                Craftcompute.PRINTED_PAPER_ITEM.get()), tab);
        // The tab title must read as the translation key itemGroup.craftcompute.
        assertEquals("itemGroup.craftcompute", Craftcompute.CRAFTCOMPUTE_TAB.get().getDisplayName().getString());

        BlockPos pos = new BlockPos(0, 0, 0);
        var renderers = TestGame.client().getBlockEntityRenderDispatcher();
        // Renderer lookup takes a block entity instance, so fresh ones are created at the origin
        // without being placed; the monitor type is created with the flatscreen state.
        assertNotNull(renderers.getRenderer(Craftcompute.COMPUTER_BE.get().create(pos, Craftcompute.COMPUTER_BLOCK.get().defaultBlockState())));
        assertNotNull(renderers.getRenderer(Craftcompute.MONITOR_BE.get().create(pos, Craftcompute.FLATSCREEN_BLOCK.get().defaultBlockState())));
        // The monitor model must be among the additional models, keyed with the standalone
        // variant.
        assertTrue(TestGame.client().getModelManager().getAdditionalModels()
                .contains(new ModelResourceLocation(id("monitor"), "standalone")));

        ModContainer mod = ModList.get().getModContainerById(Craftcompute.MODID).orElseThrow();
        // The common config held by the mod container must be the very Config.SPEC instance.
        assertSame(Config.SPEC, mod.getConfig(ModConfig.Type.COMMON));
    }

    /**
     * Posting the event only queues work passed to enqueueWork, and runEnqueuedWork then executes
     * it, so any file written by setup exists when this returns.
     */
    private static void commonSetup() {
        FMLCommonSetupEvent event = new FMLCommonSetupEvent();
        ModList.get().getModContainerById(Craftcompute.MODID).orElseThrow().getEventBus().post(event);
        event.runEnqueuedWork();
    }

    @Test
    void commonSetupRegeneratesAMissingOrUndecodableTexture() throws Exception {
        // The path is relative to the working directory, so the test edits the resource tree in
        // place.
        File texture = new File("src/main/resources/assets/craftcompute/textures/item/printed_paper.png");
        Files.deleteIfExists(texture.toPath());
        // With the file missing, setup must write a new 16 by 16 image.
        commonSetup();
        BufferedImage image = ImageIO.read(texture);
        assertEquals(16, image.getWidth());
        assertEquals(16, image.getHeight());

        // ImageIO.read returns null for data no reader recognises, so a non-null read after setup
        // shows the file was rewritten as a real image.
        Files.writeString(texture.toPath(), "not an image");
        commonSetup();
        assertNotNull(ImageIO.read(texture));
    }
}
