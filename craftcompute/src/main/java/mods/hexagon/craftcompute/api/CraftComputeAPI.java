package mods.hexagon.craftcompute.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main API class for CraftCompute addon development.
 * Provides methods to register new computer blocks, monitors, and devices.
 */
public class CraftComputeAPI {
    /**
     * One process-wide instance. Its mod id is fixed by the first initialize call.
     */
    private static CraftComputeAPI instance;
    private static final Logger LOGGER = LoggerFactory.getLogger(CraftComputeAPI.class);

    private final DeferredRegister.Blocks blocks;
    private final DeferredRegister<BlockEntityType<?>> blockEntities;
    private final Map<ResourceLocation, ComputerType> computerTypes;
    private final Map<ResourceLocation, MonitorType> monitorTypes;
    private final Map<ResourceLocation, DeviceType> deviceTypes;
    private final List<DeferredHolder<Block, ? extends Block>> blockHolders;
    private final List<DeferredHolder<BlockEntityType<?>, ? extends BlockEntityType<?>>> blockEntityHolders;

    private CraftComputeAPI(String modId) {
        // LinkedHashMap keeps registration order, so the get...Types views iterate in the order
        // types were registered.
        this.computerTypes = new LinkedHashMap<>();
        this.monitorTypes = new LinkedHashMap<>();
        this.deviceTypes = new LinkedHashMap<>();
        this.blockHolders = new ArrayList<>();
        this.blockEntityHolders = new ArrayList<>();

        this.blocks = DeferredRegister.createBlocks(modId);
        this.blockEntities = DeferredRegister.create(
                Registries.BLOCK_ENTITY_TYPE,
                modId
        );
    }

    /**
     * Get the singleton instance of CraftComputeAPI.
     * Must be initialized via {@link #initialize(String)} first.
     *
     * @return The API instance
     * @throws IllegalStateException if API not initialized
     */
    public static CraftComputeAPI getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CraftComputeAPI has not been initialized. Call initialize() first.");
        }
        return instance;
    }

    /**
     * Initialize the CraftCompute API with your mod ID.
     * Must be called before any other API methods.
     *
     * @param modId Your mod's ID
     */
    public static void initialize(String modId) {
        // A later call is ignored even with a different mod id, and all content stays under the
        // first id.
        if (instance != null) {
            LOGGER.warn("CraftComputeAPI is already initialized!");
            return;
        }
        instance = new CraftComputeAPI(modId);
        LOGGER.info("CraftComputeAPI initialized for mod: {}", modId);
    }

    /**
     * Register all content to the mod event bus.
     *
     * @param modEventBus The mod event bus
     */
    public void register(IEventBus modEventBus) {
        // Call this once, during mod construction, before the registry events fire. Every
        // register...Type call must also come before then.
        blocks.register(modEventBus);
        blockEntities.register(modEventBus);
        LOGGER.info("CraftComputeAPI DeferredRegisters registered to event bus");
    }

    /**
     * Register a new computer type.
     *
     * @param type The computer type to register
     * @return The registered computer type
     */
    public ComputerType registerComputerType(ComputerType type) {
        // A replaced type keeps the block and block entity registered first; they are built from
        // the type in the map, so the replacement's suppliers are used. The block name uses only
        // id.getPath() and drops the namespace: for example, "othermod:big_pc" becomes
        // "<modId>:big_pc" with block entity "big_pc_block_entity". Two ids with the same path in
        // different namespaces therefore map to the same block name.
        ResourceLocation id = type.getId();
        if (computerTypes.containsKey(id)) {
            LOGGER.warn("Computer type {} is already registered, replacing", id);
            computerTypes.put(id, type);
            return type;
        }
        computerTypes.put(id, type);

        String blockName = id.getPath();
        DeferredHolder<Block, ? extends Block> blockHolder =
                blocks.register(blockName, () -> computerTypes.get(id).getBlockSupplier().get());
        blockHolders.add(blockHolder);

        String beName = blockName + "_block_entity";
        // blockHolder.get() is resolved when the block entity registry fires, after blocks
        // are bound. The pos and state the game passes go to the type's block entity supplier.
        DeferredHolder<BlockEntityType<?>, ? extends BlockEntityType<?>> beHolder =
                blockEntities.register(beName, () ->
                        BlockEntityType.Builder.<BlockEntity>of(
                                (pos, state) -> computerTypes.get(id).getBlockEntitySupplier().create(pos, state),
                                blockHolder.get()
                        ).build(null)
                );
        blockEntityHolders.add(beHolder);

        LOGGER.info("Registered computer type: {}", id);
        return type;
    }

    /**
     * Register a new monitor type.
     *
     * @param type The monitor type to register
     * @return The registered monitor type
     */
    public MonitorType registerMonitorType(MonitorType type) {
        ResourceLocation id = type.getId();
        if (monitorTypes.containsKey(id)) {
            LOGGER.warn("Monitor type {} is already registered, replacing", id);
            monitorTypes.put(id, type);
            return type;
        }
        monitorTypes.put(id, type);

        String blockName = id.getPath();
        DeferredHolder<Block, ? extends Block> blockHolder =
                blocks.register(blockName, () -> monitorTypes.get(id).getBlockSupplier().get());
        blockHolders.add(blockHolder);

        String beName = blockName + "_block_entity";
        DeferredHolder<BlockEntityType<?>, ? extends BlockEntityType<?>> beHolder =
                blockEntities.register(beName, () ->
                        BlockEntityType.Builder.<BlockEntity>of(
                                (pos, state) -> monitorTypes.get(id).getBlockEntitySupplier().create(pos, state),
                                blockHolder.get()
                        ).build(null)
                );
        blockEntityHolders.add(beHolder);

        LOGGER.info("Registered monitor type: {}", id);
        return type;
    }

    /**
     * Register a new device type (storage, network, peripheral, etc.)
     *
     * @param type The device type to register
     * @return The registered device type
     */
    public DeviceType registerDeviceType(DeviceType type) {
        ResourceLocation id = type.getId();
        if (deviceTypes.containsKey(id)) {
            LOGGER.warn("Device type {} is already registered, replacing", id);
            deviceTypes.put(id, type);
            return type;
        }
        deviceTypes.put(id, type);

        String blockName = id.getPath();
        DeferredHolder<Block, ? extends Block> blockHolder =
                blocks.register(blockName, () -> deviceTypes.get(id).getBlockSupplier().get());
        blockHolders.add(blockHolder);

        // The block entity is optional for devices. Without one, only the block is registered.
        if (type.getBlockEntitySupplier() != null) {
            String beName = blockName + "_block_entity";
            DeferredHolder<BlockEntityType<?>, ? extends BlockEntityType<?>> beHolder =
                    blockEntities.register(beName, () ->
                            BlockEntityType.Builder.<BlockEntity>of(
                                    (pos, state) -> deviceTypes.get(id).getBlockEntitySupplier().create(pos, state),
                                    blockHolder.get()
                            ).build(null)
                    );
            blockEntityHolders.add(beHolder);
        }

        LOGGER.info("Registered device type: {} (category: {})", id, type.getCategory());
        return type;
    }

    /**
     * Get a registered computer type by its resource location.
     *
     * @param id The computer type ID
     * @return The computer type, or null if not found
     */
    public ComputerType getComputerType(ResourceLocation id) {
        // Returns null for an id that was never registered.
        return computerTypes.get(id);
    }

    /**
     * Get a registered monitor type by its resource location.
     *
     * @param id The monitor type ID
     * @return The monitor type, or null if not found
     */
    public MonitorType getMonitorType(ResourceLocation id) {
        return monitorTypes.get(id);
    }

    /**
     * Get a registered device type by its resource location.
     *
     * @param id The device type ID
     * @return The device type, or null if not found
     */
    public DeviceType getDeviceType(ResourceLocation id) {
        return deviceTypes.get(id);
    }

    /**
     * Get all registered computer types.
     *
     * @return Unmodifiable view of the computer types
     */
    public Map<ResourceLocation, ComputerType> getComputerTypes() {
        // A read-only live view: it reflects later registrations but rejects writes.
        return Collections.unmodifiableMap(computerTypes);
    }

    /**
     * Get all registered monitor types.
     *
     * @return Unmodifiable view of the monitor types
     */
    public Map<ResourceLocation, MonitorType> getMonitorTypes() {
        return Collections.unmodifiableMap(monitorTypes);
    }

    /**
     * Get all registered device types.
     *
     * @return Unmodifiable view of the device types
     */
    public Map<ResourceLocation, DeviceType> getDeviceTypes() {
        return Collections.unmodifiableMap(deviceTypes);
    }

    /**
     * Get the blocks register for manual block registration.
     *
     * @return The blocks DeferredRegister
     */
    public DeferredRegister.Blocks getBlocks() {
        // Entries added directly here share this API's mod id and are attached by register().
        return blocks;
    }

    /**
     * Get the block entities register for manual block entity registration.
     *
     * @return The block entities DeferredRegister
     */
    public DeferredRegister<BlockEntityType<?>> getBlockEntities() {
        return blockEntities;
    }
}
