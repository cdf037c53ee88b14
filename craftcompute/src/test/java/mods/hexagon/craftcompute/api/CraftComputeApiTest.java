/*
 * Checks the add-on API's lifecycle and its type builders. The first test calls initialize twice
 * and expects the first namespace to be the one used. It registers computer, monitor and device
 * types, fires RegisterEvent for blocks and block entity types on a mod-style bus, then reads the
 * built-in registries to see which ids and block entity types were created. Its opening assertion
 * holds only while nothing in this JVM has called initialize before it. The second test expects
 * each builder to refuse build() while a supplier it requires is missing.
 */
package mods.hexagon.craftcompute.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Supplier;

import mods.hexagon.craftcompute.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.junit.jupiter.api.Test;

class CraftComputeApiTest extends TestGame {
    /**
     * Block entity supplier whose result is never used in these tests; a type built with it still
     * gets a block entity type registered, as api_screen and api_disk show below.
     */
    private static final BlockEntityType.BlockEntitySupplier<BlockEntity> NO_ENTITY = (pos, state) -> null;

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    @Test
    void initializeOnceThenRegisterTypesAsBlocksAndBlockEntities() {
        assertThrows(IllegalStateException.class, CraftComputeAPI::getInstance);
        CraftComputeAPI.initialize("ccapitest");
        // This second call raises no error and changes nothing: the assertions below find ids
        // under ccapitest and none under ccapiother.
        CraftComputeAPI.initialize("ccapiother");
        CraftComputeAPI api = CraftComputeAPI.getInstance();
        // Built with IModBusEvent as the marker type, as a mod bus is, so the RegisterEvent
        // listeners that register(bus) adds can be posted to.
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        api.register(bus);

        Block pc = new Block(BlockBehaviour.Properties.of());
        api.registerComputerType(ComputerType.builder(id("addon", "api_pc"))
                .block(() -> new Block(BlockBehaviour.Properties.of())).blockEntity(NO_ENTITY).build());
        // Registering the same id again replaces the earlier type, and the call returns the type
        // it stored; the block registered later is pc, not the first supplier's block.
        ComputerType replacement = api.registerComputerType(ComputerType.builder(id("addon", "api_pc"))
                .block(() -> pc).blockEntity((pos, state) -> new BlockEntity(null, pos, state) {}).build());
        assertSame(replacement, api.getComputerType(id("addon", "api_pc")));
        api.registerMonitorType(MonitorType.builder(id("addon", "api_screen"))
                .block(() -> new Block(BlockBehaviour.Properties.of())).blockEntity(NO_ENTITY).build());
        api.registerDeviceType(DeviceType.builder(id("addon", "api_disk"))
                .block(() -> new Block(BlockBehaviour.Properties.of())).blockEntity(NO_ENTITY).build());
        // A device type may leave out the block entity supplier; it then gets a block but no block
        // entity type, as checked below.
        api.registerDeviceType(DeviceType.builder(id("addon", "api_cable"))
                .block(() -> new Block(BlockBehaviour.Properties.of())).build());
        // All three getters return read-only maps, so callers cannot change the registered types
        // through them.
        assertThrows(UnsupportedOperationException.class, () -> api.getComputerTypes().put(id("addon", "x"), replacement));
        assertThrows(UnsupportedOperationException.class, () -> api.getMonitorTypes().clear());
        assertThrows(UnsupportedOperationException.class, () -> api.getDeviceTypes().remove(id("addon", "api_disk")));

        // Each post fills one registry; entries are registered under the namespace given to
        // initialize (ccapitest) with the type id's path, not under the type id's own addon
        // namespace.
        bus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        bus.post(new RegisterEvent(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertSame(pc, BuiltInRegistries.BLOCK.get(id("ccapitest", "api_pc")));
        // The block entity type id is the type's path with _block_entity appended, so api_pc gives
        // api_pc_block_entity.
        BlockEntityType<?> pcType = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("ccapitest", "api_pc_block_entity"));
        assertTrue(pcType.isValid(pc.defaultBlockState()));
        BlockPos pos = new BlockPos(5, 6, 7);
        // Creating through the registered type runs the replacing registration's supplier, which
        // builds an anonymous BlockEntity with the given position and state.
        BlockEntity pcEntity = pcType.create(pos, pc.defaultBlockState());
        assertEquals(pos, pcEntity.getBlockPos());
        assertSame(pc, pcEntity.getBlockState().getBlock());
        for (String path : new String[] {"api_screen", "api_disk"}) {
            Block block = BuiltInRegistries.BLOCK.get(id("ccapitest", path));
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("ccapitest", path + "_block_entity")).isValid(block.defaultBlockState()));
        }
        assertNotNull(BuiltInRegistries.BLOCK.get(id("ccapitest", "api_cable")));
        assertNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("ccapitest", "api_cable_block_entity")));
        assertNull(BuiltInRegistries.BLOCK.get(id("ccapiother", "api_pc")));
        assertNull(BuiltInRegistries.BLOCK.get(id("addon", "api_pc")));
        // Four types remain: api_pc counted once after its replacement, plus api_screen, api_disk
        // and api_cable.
        assertEquals(4, api.getDeviceTypes().size() + api.getMonitorTypes().size() + api.getComputerTypes().size());
    }

    @Test
    void buildersRefuseMissingSuppliers() {
        Supplier<Block> block = () -> new Block(BlockBehaviour.Properties.of());
        ResourceLocation id = id("addon", "api_broken");
        // Computer and monitor builders need both a block and a block entity supplier; the device
        // builder needs only the block, so only its missing-block case is checked.
        assertThrows(IllegalStateException.class, () -> ComputerType.builder(id).blockEntity(NO_ENTITY).build());
        assertThrows(IllegalStateException.class, () -> ComputerType.builder(id).block(block).build());
        assertThrows(IllegalStateException.class, () -> MonitorType.builder(id).blockEntity(NO_ENTITY).build());
        assertThrows(IllegalStateException.class, () -> MonitorType.builder(id).block(block).build());
        assertThrows(IllegalStateException.class, () -> DeviceType.builder(id).blockEntity(NO_ENTITY).build());
    }
}
