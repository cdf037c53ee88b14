/*
 * Holds an immutable description of an addon device: its id, its block and optional block entity
 * suppliers, a category, power settings and a description. Instances come only from the nested
 * Builder. Its build method rejects a missing block supplier and otherwise copies the builder's
 * fields, so unset ones default to MISC, no power, zero consumption and an empty description.
 * CraftComputeAPI.registerDeviceType uses the id's path as the block name, calls the block
 * supplier lazily, and registers a block entity only when the block entity supplier is non-null.
 */
package mods.hexagon.craftcompute.api;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Represents a generic device type (storage, network, peripheral, etc.)
 */
public class DeviceType {
    private final ResourceLocation id;
    private final Supplier<? extends Block> blockSupplier;
    /**
     * May be null, in which case the registering code skips block entity registration for this
     * device.
     */
    private final BlockEntityType.BlockEntitySupplier<? extends BlockEntity> blockEntitySupplier;
    private final DeviceCategory category;
    private final boolean requiresPower;
    /**
     * This value is not checked against requiresPower or for its sign, so any int the builder
     * received is kept.
     */
    private final int powerConsumption;
    private final String description;

    public enum DeviceCategory {
        STORAGE,
        NETWORK,
        INPUT,
        OUTPUT,
        PROCESSING,
        MISC
    }

    /**
     * The constructor is private, so build is the only way in and its block-supplier check always
     * runs first.
     */
    private DeviceType(Builder builder) {
        this.id = builder.id;
        this.blockSupplier = builder.blockSupplier;
        this.blockEntitySupplier = builder.blockEntitySupplier;
        this.category = builder.category;
        this.requiresPower = builder.requiresPower;
        this.powerConsumption = builder.powerConsumption;
        this.description = builder.description;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Supplier<? extends Block> getBlockSupplier() {
        return blockSupplier;
    }

    public BlockEntityType.BlockEntitySupplier<? extends BlockEntity> getBlockEntitySupplier() {
        return blockEntitySupplier;
    }

    public DeviceCategory getCategory() {
        return category;
    }

    public boolean requiresPower() {
        return requiresPower;
    }

    public int getPowerConsumption() {
        return powerConsumption;
    }

    public String getDescription() {
        return description;
    }

    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }

    /**
     * Builder for DeviceType
     */
    public static class Builder {
        private final ResourceLocation id;
        private Supplier<? extends Block> blockSupplier;
        private BlockEntityType.BlockEntitySupplier<? extends BlockEntity> blockEntitySupplier;
        /**
         * These defaults apply when the matching setter is never called.
         */
        private DeviceCategory category = DeviceCategory.MISC;
        private boolean requiresPower = false;
        private int powerConsumption = 0;
        private String description = "";

        private Builder(ResourceLocation id) {
            this.id = id;
        }

        /**
         * Setters overwrite, so the last call wins, and calling build again later yields a
         * separate DeviceType with whatever values are set at that point.
         */
        public Builder block(Supplier<? extends Block> supplier) {
            this.blockSupplier = supplier;
            return this;
        }

        public Builder blockEntity(BlockEntityType.BlockEntitySupplier<? extends BlockEntity> supplier) {
            this.blockEntitySupplier = supplier;
            return this;
        }

        public Builder category(DeviceCategory category) {
            this.category = category;
            return this;
        }

        public Builder requiresPower(boolean requires) {
            this.requiresPower = requires;
            return this;
        }

        public Builder powerConsumption(int consumption) {
            this.powerConsumption = consumption;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public DeviceType build() {
            // Only the block supplier is required; neither the id nor the block entity supplier is
            // checked.
            if (blockSupplier == null) {
                throw new IllegalStateException("Block supplier must be set for DeviceType: " + id);
            }
            return new DeviceType(this);
        }
    }
}
