/*
 * Declares the mod entry point. Static deferred registers hold the computer, monitor and
 * flatscreen blocks, their block items, four standalone items, two block entity types and a
 * creative tab. The constructor binds those registers to the mod event bus, so their suppliers run
 * when the game's registry events fire. Common setup then queues a texture repair step and a
 * dependency check whose result is only logged. A command listener on the game bus hands the
 * dispatcher to CcCommand, and a client-only nested class attaches renderers to both block entity
 * types and registers an extra monitor model.
 */
package mods.hexagon.craftcompute;

import com.mojang.logging.LogUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;
import mods.hexagon.craftcompute.blocks.ComputerBlock;
import mods.hexagon.craftcompute.blocks.FlatscreenBlock;
import mods.hexagon.craftcompute.blocks.MonitorBlock;
import mods.hexagon.craftcompute.command.CcCommand;
import mods.hexagon.craftcompute.items.LinkerItem;
import mods.hexagon.craftcompute.items.PrintedPaperItem;
import mods.hexagon.craftcompute.items.ScrewdriverItem;
import mods.hexagon.craftcompute.items.ThumbDriveItem;
import mods.hexagon.craftcompute.renderers.ComputerBlockEntityRenderer;
import mods.hexagon.craftcompute.renderers.MonitorBlockEntityRenderer;
import mods.hexagon.craftcompute.utils.SystemSetup;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod("craftcompute")
public class Craftcompute {
    public static final String MODID = "craftcompute";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These registers only collect entries while the class initialises; nothing is created until
     * the constructor binds them to the mod bus and the registry events fire.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * All three blocks share stone map colour, strength 2.0 and noOcclusion, so neighbouring faces
     * are not culled against them; each block item below reuses its block's registry name.
     */
    public static final DeferredBlock<Block> COMPUTER_BLOCK = BLOCKS.register("computer",
            () -> new ComputerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F)
                    .noOcclusion()));
    public static final DeferredItem<BlockItem> COMPUTER_ITEM = ITEMS.registerSimpleBlockItem("computer", COMPUTER_BLOCK);

    public static final DeferredBlock<Block> MONITOR_BLOCK = BLOCKS.register("monitor",
            () -> new MonitorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F)
                    .noOcclusion()));
    public static final DeferredItem<BlockItem> MONITOR_ITEM = ITEMS.registerSimpleBlockItem("monitor", MONITOR_BLOCK);

    public static final DeferredBlock<Block> FLATSCREEN_BLOCK = BLOCKS.register("flatscreen",
            () -> new FlatscreenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F)
                    .noOcclusion()));
    public static final DeferredItem<BlockItem> FLATSCREEN_ITEM = ITEMS.registerSimpleBlockItem("flatscreen", FLATSCREEN_BLOCK);

    /**
     * A stack size of 1 keeps each thumb drive, linker and screwdriver in its own slot, while
     * printed paper below stacks to 64.
     */
    public static final DeferredItem<Item> THUMB_DRIVE_ITEM = ITEMS.register("thumb_drive",
            () -> new ThumbDriveItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> LINKER_ITEM = ITEMS.register("linker",
            () -> new LinkerItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> SCREWDRIVER_ITEM = ITEMS.register("screwdriver",
            () -> new ScrewdriverItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> PRINTED_PAPER_ITEM = ITEMS.register("printed_paper",
            () -> new PrintedPaperItem(new Item.Properties().stacksTo(64)));

    /**
     * The supplier calls COMPUTER_BLOCK.get(), which resolves only once blocks are registered;
     * block entity types register after blocks, so the lookup succeeds when this runs.
     */
    public static final Supplier<BlockEntityType<ComputerBlockEntity>> COMPUTER_BE =
            BLOCK_ENTITIES.register("computer",
                    () -> BlockEntityType.Builder.of(ComputerBlockEntity::new, COMPUTER_BLOCK.get()).build(null));

    /**
     * One block entity type serves both the monitor and the flatscreen block, so both get
     * MonitorBlockEntity and, on the client, the same renderer.
     */
    public static final Supplier<BlockEntityType<MonitorBlockEntity>> MONITOR_BE =
            BLOCK_ENTITIES.register("monitor",
                    () -> BlockEntityType.Builder.of(MonitorBlockEntity::new, MONITOR_BLOCK.get(), FLATSCREEN_BLOCK.get()).build(null));

    /**
     * withTabsBefore places this tab after the combat tab, and the icon is passed as a supplier so
     * the item is looked up only when the icon is needed.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CRAFTCOMPUTE_TAB = CREATIVE_MODE_TABS.register("craftcompute_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.craftcompute"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> COMPUTER_ITEM.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The order of these accept calls is the order the items appear in the
                        // tab.
                        output.accept(COMPUTER_ITEM.get());
                        output.accept(MONITOR_ITEM.get());
                        output.accept(FLATSCREEN_ITEM.get());
                        output.accept(THUMB_DRIVE_ITEM.get());
                        output.accept(LINKER_ITEM.get());
                        output.accept(SCREWDRIVER_ITEM.get());
                        output.accept(PRINTED_PAPER_ITEM.get());
                    })
                    .build());

    /**
     * NeoForge passes in the mod bus and container. Binding each register here is what makes the
     * static entries above register at all; leaving one out leaves its holders unbound, and their
     * get() calls fail.
     */
    public Craftcompute(IEventBus modEventBus, ModContainer modContainer) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        modEventBus.addListener(this::commonSetup);

        // Config.SPEC is registered as a common config, which both client and server load.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Command registration fires on the game bus, NeoForge.EVENT_BUS, not on the mod bus, so
        // this listener is added there.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Setting up CraftCompute...");

        // The work goes through enqueueWork instead of running inline, so it runs on the main
        // thread after the parallel setup phase.
        event.enqueueWork(() -> {
            fixCorruptedTextures();

            LOGGER.info("Running system dependency check...");
            // The && chain short-circuits: if the package check fails, services and directories
            // are not checked. Either way the outcome is only logged, and loading continues.
            if (SystemSetup.checkPackages() && SystemSetup.checkServices() && SystemSetup.checkDirectories()) {
                LOGGER.info("All system dependencies are satisfied.");
            } else {
                LOGGER.warn("System dependencies are missing or incomplete.");
                LOGGER.warn("Run the '/cc setup' command to install required dependencies.");
                LOGGER.warn("Or run '/cc status' to check current system status.");
            }
        });
    }

    // Regenerates texture files that are missing or cannot be decoded
    private void fixCorruptedTextures() {
        // File resolves these paths against the process working directory, so the check and the
        // write reach the source tree only when the game runs from the project root; from
        // elsewhere the file is created relative to that directory.
        String[] texturePaths = {
            "src/main/resources/assets/craftcompute/textures/item/printed_paper.png"
        };

        for (String path : texturePaths) {
            File textureFile = new File(path);
            // A missing file is regenerated without any decode attempt, and a file that exists but
            // fails to decode is regenerated too.
            if (!textureFile.exists() || !isValidPNG(textureFile)) {
                LOGGER.warn("Texture file is missing or corrupted: {}", path);
                LOGGER.info("Generating placeholder texture...");

                try {
                    generatePlaceholderTexture(textureFile);
                    LOGGER.info("Successfully generated placeholder texture: {}", path);
                } catch (Exception e) {
                    LOGGER.error("Failed to generate placeholder texture: {}", path, e);
                }
            }
        }
    }

    /**
     * ImageIO.read returns null when no installed reader recognises the data, and I/O errors are
     * caught, so both count as invalid. Any format ImageIO can decode passes, not only PNG.
     */
    private boolean isValidPNG(File file) {
        try {
            return ImageIO.read(file) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Draws a 16x16 ARGB paper icon in which later strokes paint over earlier ones, so the order
     * of the drawing steps decides the result.
     */
    private void generatePlaceholderTexture(File outputFile) throws IOException {
        int size = 16;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(new Color(245, 240, 230, 255));
        g.fillRect(0, 0, size, size);

        g.setColor(new Color(200, 195, 185, 255));
        // Light rule lines are drawn at y = 4, 8 and 12, each running from x = 2 to x = 14.
        for (int y = 4; y < size; y += 4) {
            g.drawLine(2, y, size - 2, y);
        }

        g.setColor(new Color(100, 100, 100, 255));
        // With width and height 14, drawRect outlines pixels 1 through 15 on each axis, leaving
        // row and column 0 in the background colour.
        g.drawRect(1, 1, size - 2, size - 2);

        g.setColor(new Color(80, 80, 80, 255));
        // Dark text lines are drawn at y = 6, 8 and 10 from x = 4 to x = 12; the one at y = 8
        // covers the middle of the light rule line drawn earlier.
        for (int y = 6; y < 12; y += 2) {
            g.drawLine(4, y, 12, y);
        }

        g.dispose();

        // Parent directories are created first, because writing into a directory that does not
        // exist would fail.
        outputFile.getParentFile().mkdirs();

        ImageIO.write(image, "PNG", outputFile);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        CcCommand.register(event.getDispatcher());
    }

    /**
     * Dist.CLIENT keeps this class from loading on a dedicated server, where the renderer and
     * model classes are not available.
     */
    @EventBusSubscriber(modid = MODID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Renderer factories are bound per block entity type, so the monitor renderer also
            // covers flatscreen blocks, which share MONITOR_BE.
            event.registerBlockEntityRenderer(COMPUTER_BE.get(), ComputerBlockEntityRenderer::new);
            event.registerBlockEntityRenderer(MONITOR_BE.get(), context -> new MonitorBlockEntityRenderer(context));
        }

        @SubscribeEvent
        public static void onRegisterAdditional(ModelEvent.RegisterAdditional event) {
            // Registers craftcompute:monitor with the standalone variant, so the model is baked as
            // an extra model that can be fetched by this location instead of through a block
            // state.
            event.register(new ModelResourceLocation(
                    ResourceLocation.fromNamespaceAndPath(MODID, "monitor"),
                    "standalone"
            ));
        }
    }
}
