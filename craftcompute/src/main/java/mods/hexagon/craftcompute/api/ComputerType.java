/*
 * Holds a computer block type as an id, suppliers for its block and block entity, a display limit,
 * a default memory size and a template name. Values are gathered in the mutable Builder, and
 * build() checks that both suppliers are set, then copies the values into this object's final
 * fields. CraftComputeAPI.registerComputerType keys the finished type by its id and calls the
 * suppliers only when the registry events fire.
 */
package mods.hexagon.craftcompute.api;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Represents a computer block type with its properties and behavior
 */
public class ComputerType {
    /**
     * CraftComputeAPI keys types by this id, so registering another type with an equal id replaces
     * this one in its map.
     */
    private final ResourceLocation id;
    /**
     * Only stored here; the block is built when something calls get() on it, such as the block
     * registration in CraftComputeAPI.
     */
    private final Supplier<? extends Block> blockSupplier;
    /**
     * Invoked with the position and state each time a block entity of this type is created.
     */
    private final BlockEntityType.BlockEntitySupplier<? extends BlockEntity> blockEntitySupplier;
    private final int maxDisplays;
    private final int defaultMemoryMB;
    private final String vmTemplate;

    /**
     * Instances come only from Builder.build(), and every field is final.
     */
    private ComputerType(Builder builder) {
        this.id = builder.id;
        this.blockSupplier = builder.blockSupplier;
        this.blockEntitySupplier = builder.blockEntitySupplier;
        this.maxDisplays = builder.maxDisplays;
        this.defaultMemoryMB = builder.defaultMemoryMB;
        this.vmTemplate = builder.vmTemplate;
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

    public int getMaxDisplays() {
        return maxDisplays;
    }

    public int getDefaultMemoryMB() {
        return defaultMemoryMB;
    }

    public String getVmTemplate() {
        return vmTemplate;
    }

    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }

    /**
     * Builder for ComputerType
     */
    public static class Builder {
        private final ResourceLocation id;
        private Supplier<? extends Block> blockSupplier;
        private BlockEntityType.BlockEntitySupplier<? extends BlockEntity> blockEntitySupplier;
        /**
         * Defaults apply when a setter is not called: 4 displays, 1024 MB and the "default"
         * template.
         */
        private int maxDisplays = 4;
        private int defaultMemoryMB = 1024;
        private String vmTemplate = "default";

        /**
         * The constructor is private, so builder(id) is the only way to get a Builder; the id is
         * not null-checked.
         */
        private Builder(ResourceLocation id) {
            this.id = id;
        }

        /**
         * Each setter overwrites the earlier value, so the last call wins, and it returns this for
         * chaining.
         */
        public Builder block(Supplier<? extends Block> supplier) {
            this.blockSupplier = supplier;
            return this;
        }

        public Builder blockEntity(BlockEntityType.BlockEntitySupplier<? extends BlockEntity> supplier) {
            this.blockEntitySupplier = supplier;
            return this;
        }

        public Builder maxDisplays(int maxDisplays) {
            this.maxDisplays = maxDisplays;
            return this;
        }

        public Builder defaultMemoryMB(int memoryMB) {
            this.defaultMemoryMB = memoryMB;
            return this;
        }

        public Builder vmTemplate(String template) {
            this.vmTemplate = template;
            return this;
        }

        /**
         * Only the two suppliers are checked. maxDisplays and defaultMemoryMB accept any int,
         * including zero or negative values, and vmTemplate may be null.
         */
        public ComputerType build() {
            if (blockSupplier == null) {
                throw new IllegalStateException("Block supplier must be set for ComputerType: " + id);
            }
            if (blockEntitySupplier == null) {
                throw new IllegalStateException("BlockEntity supplier must be set for ComputerType: " + id);
            }
            // The values are copied at this call, so changing the builder afterwards and building
            // again gives a separate type and leaves this one unchanged.
            return new ComputerType(this);
        }
    }
}
