/*
 * Holds a fixed description of one kind of monitor: an identifier, suppliers for its block and
 * block entity, a default screen width and height, flags for rotation and offset, and a maximum
 * screen distance. Instances are made only through the nested builder, which builder(id) returns.
 * Each builder setter returns the same builder so calls can be chained. build() copies every field
 * into a new MonitorType once both suppliers are present, and any value left unset keeps the
 * builder's default.
 */
package mods.hexagon.craftcompute.api;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Represents a type of monitor with its associated blocks and properties.
 * 
 * <p>A monitor type is described by:
 * <ul>
 *   <li>A unique {@link ResourceLocation} identifier</li>
 *   <li>A {@link Block} supplier</li>
 *   <li>A {@link BlockEntity} supplier</li>
 *   <li>Default screen dimensions</li>
 * </ul>
 */
public class MonitorType {
    
    /**
     * All fields are final and are assigned once from the builder, so a built MonitorType never
     * changes. The suppliers are stored without being called, so the block and block entity are
     * created only when a caller invokes them.
     */
    private final ResourceLocation id;
    private final Supplier<? extends Block> blockSupplier;
    private final BlockEntityType.BlockEntitySupplier<? extends BlockEntity> blockEntitySupplier;
    private final float defaultWidth;
    private final float defaultHeight;
    private final boolean supportsRotation;
    private final boolean supportsOffset;
    private final int maxScreenDistance;
    
    /**
     * Private, so build() is the only way in and both suppliers are checked first. Each field is
     * copied from the builder here, so builder calls made after build() do not change a type
     * already built.
     */
    private MonitorType(Builder builder) {
        this.id = builder.id;
        this.blockSupplier = builder.blockSupplier;
        this.blockEntitySupplier = builder.blockEntitySupplier;
        this.defaultWidth = builder.defaultWidth;
        this.defaultHeight = builder.defaultHeight;
        this.supportsRotation = builder.supportsRotation;
        this.supportsOffset = builder.supportsOffset;
        this.maxScreenDistance = builder.maxScreenDistance;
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
    
    public float getDefaultWidth() {
        return defaultWidth;
    }
    
    public float getDefaultHeight() {
        return defaultHeight;
    }
    
    public boolean supportsRotation() {
        return supportsRotation;
    }
    
    public boolean supportsOffset() {
        return supportsOffset;
    }
    
    public int getMaxScreenDistance() {
        return maxScreenDistance;
    }
    
    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }
    
    public static class Builder {
        private final ResourceLocation id;
        private Supplier<? extends Block> blockSupplier;
        private BlockEntityType.BlockEntitySupplier<? extends BlockEntity> blockEntitySupplier;
        /**
         * Unset values fall back to these: a 1.0 by 1.0 screen, rotation and offset both allowed,
         * and a distance of 64.
         */
        private float defaultWidth = 1.0f;
        private float defaultHeight = 1.0f;
        private boolean supportsRotation = true;
        private boolean supportsOffset = true;
        private int maxScreenDistance = 64;
        
        private Builder(ResourceLocation id) {
            this.id = id;
        }
        
        public Builder block(Supplier<? extends Block> blockSupplier) {
            this.blockSupplier = blockSupplier;
            return this;
        }
        
        public Builder blockEntity(BlockEntityType.BlockEntitySupplier<? extends BlockEntity> blockEntitySupplier) {
            this.blockEntitySupplier = blockEntitySupplier;
            return this;
        }
        
        public Builder defaultWidth(float width) {
            this.defaultWidth = width;
            return this;
        }
        
        public Builder defaultHeight(float height) {
            this.defaultHeight = height;
            return this;
        }
        
        public Builder supportsRotation(boolean supports) {
            this.supportsRotation = supports;
            return this;
        }
        
        public Builder supportsOffset(boolean supports) {
            this.supportsOffset = supports;
            return this;
        }
        
        public Builder maxScreenDistance(int distance) {
            this.maxScreenDistance = distance;
            return this;
        }
        
        /**
         * The block supplier is checked first, so when both suppliers are missing the message
         * names the block supplier. Width, height and distance are not checked, so zero or
         * negative values pass through unchanged.
         */
        public MonitorType build() {
            if (blockSupplier == null) {
                throw new IllegalStateException("Block supplier must be set for MonitorType: " + id);
            }
            if (blockEntitySupplier == null) {
                throw new IllegalStateException("BlockEntity supplier must be set for MonitorType: " + id);
            }
            return new MonitorType(this);
        }
    }
}
