/*
 * Stores where and how one monitor shows its screen: a link to a computer's block position, a
 * screen offset and a model offset, a rotation in degrees, a selected mode index and a screen
 * size. Setters and movers finish through sync(), which marks the entity for saving and sends a
 * block update. Clients then receive the state through getUpdateTag and getUpdatePacket, and both
 * reuse saveAdditional. getTextureLocation looks up the linked ComputerBlockEntity and asks it for
 * a display texture picked from the selected mode. loadAdditional restores each field and falls
 * back to defaults where a key is absent.
 */
package mods.hexagon.craftcompute.blockentities;

import mods.hexagon.craftcompute.Craftcompute;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class MonitorBlockEntity extends BlockEntity {
    /**
     * Null means the monitor is unlinked. In that case saveAdditional writes no ComputerPos key
     * and getTextureLocation returns null.
     */
    private BlockPos computerPos = null;
    
    // Screen position offset
    private Vector3f offset = new Vector3f(0, 0, 0);
    
    // Model position offset
    private Vector3f modelOffset = new Vector3f(0, 0, 0);
    
    // Rotation offset (in degrees)
    private float rotationOffset = 0.0f;
    
    // Mode selection for screen manipulation
    private int selectedMode = 0;
    
    // Individual screen size
    private float screenWidth = 1.5f;
    /**
     * The default size of 1.5 by 1.0 also appears in resetToDefaults and in the fallbacks in
     * loadAdditional. A new, a reset and a reloaded monitor only match while all three places
     * agree.
     */
    private float screenHeight = 1.0f;
    
    public MonitorBlockEntity(BlockPos pos, BlockState state) {
        super(Craftcompute.MONITOR_BE.get(), pos, state);
    }
    
    public void setComputerPos(BlockPos pos) {
        this.computerPos = pos;
        sync();
    }
    
    public BlockPos getComputerPos() {
        return computerPos;
    }
    
    /**
     * Returns the stored vector itself, so a caller that changes its components alters the offset
     * without going through sync().
     */
    public Vector3f getOffset() {
        return offset;
    }
    
    public void setOffset(Vector3f offset) {
        this.offset = offset;
        sync();
    }
    
    public Vector3f getModelOffset() {
        return modelOffset;
    }
    
    public void setModelOffset(Vector3f modelOffset) {
        this.modelOffset = modelOffset;
        sync();
    }
    
    public float getRotationOffset() {
        return rotationOffset;
    }
    
    public void setRotationOffset(float rotationOffset) {
        this.rotationOffset = rotationOffset;
        sync();
    }
    
    public int getSelectedMode() {
        return selectedMode;
    }
    
    public void setSelectedMode(int mode) {
        // Out-of-range values are pulled to the nearest end, so 7 is stored as 5 and -2 as 0.
        this.selectedMode = Math.max(0, Math.min(5, mode)); // Clamp to 0-5
        sync();
    }
    
    /**
     * Execute the currently selected mode action
     */
    public void executeSelectedMode() {
        // Only logs. Each printed mode number is the index plus one, and an index outside 0 to 5,
        // which loadAdditional can store because it does not clamp, prints nothing.
        switch (selectedMode) {
            case 0:
                System.out.println("[MonitorBE] Mode 1: Cycle display mode");
                break;
            case 1:
                System.out.println("[MonitorBE] Mode 2: Rotate screen +11.25\u00b0");
                break;
            case 2:
                System.out.println("[MonitorBE] Mode 3: Move screen up");
                break;
            case 3:
                System.out.println("[MonitorBE] Mode 4: Increase screen size");
                break;
            case 4:
                System.out.println("[MonitorBE] Mode 5: Decrease screen size");
                break;
            case 5:
                System.out.println("[MonitorBE] Mode 6: Reset to defaults");
                break;
        }
    }
    
    /**
     * Get individual screen width
     */
    public float getScreenWidth() {
        return screenWidth;
    }
    
    /**
     * Get individual screen height
     */
    public float getScreenHeight() {
        return screenHeight;
    }
    
    /**
     * Set screen size
     */
    public void setScreenSize(float width, float height) {
        this.screenWidth = width;
        this.screenHeight = height;
        sync();
    }
    
    /**
     * Reset screen defaults
     */
    public void resetToDefaults() {
        this.screenWidth = 1.5f;
        this.screenHeight = 1.0f;
        this.offset = new Vector3f(0, 0, 0);
        this.modelOffset = new Vector3f(0, 0, 0);
        this.rotationOffset = 0.0f;
        sync();
    }
    
    /**
     * Cycle the X offset for this monitor instance
     * Loops between 0 and 1
     */
    public void cycleOffset() {
        // Moves X in whole steps. A value of 0 becomes 1, and any value of 1 or more, such as 3,
        // goes back to 0. A negative value such as -2 only rises to -1. Y and Z are kept as they
        // are.
        float newX = offset.x >= 1.0f ? 0.0f : offset.x + 1.0f;
        offset = new Vector3f(newX, offset.y, offset.z);
        sync();
    }
    
    /**
     * Add offset in a specific direction
     * @param direction The direction to adjust (NORTH, SOUTH, EAST, WEST, UP, DOWN)
     */
    public void addOffset(Direction direction) {
        // Moves by exactly one block along the direction, so UP from (0,0,0) gives (0,1,0). This
        // is the same as calling moveScreen(direction, 1.0f).
        float adjustment = 1.0f;
        
        float newX = offset.x + (direction.getStepX() * adjustment);
        float newY = offset.y + (direction.getStepY() * adjustment);
        float newZ = offset.z + (direction.getStepZ() * adjustment);
        
        offset = new Vector3f(newX, newY, newZ);
        
        setChanged();
        sync();
    }
    
    /**
     * Move the screen in a world direction
     * @param direction The world direction to move (NORTH, SOUTH, EAST, WEST, UP, DOWN)
     * @param distance The distance to move
     */
    public void moveScreen(Direction direction, float distance) {
        // A direction's step components are each -1, 0 or 1, and only one of them is non-zero. So
        // only one axis changes: WEST with 0.25 from (1,0,0) gives (0.75,0,0), and a negative
        // distance moves the other way.
        float newX = offset.x + (direction.getStepX() * distance);
        float newY = offset.y + (direction.getStepY() * distance);
        float newZ = offset.z + (direction.getStepZ() * distance);
        
        offset = new Vector3f(newX, newY, newZ);
        
        setChanged();
        sync();
    }
    
    /**
     * Move the model in a world direction
     * @param direction The world direction to move (NORTH, SOUTH, EAST, WEST, UP, DOWN)
     * @param distance The distance to move
     */
    public void moveModel(Direction direction, float distance) {
        // Works like moveScreen but on modelOffset, so the model and the screen can be moved
        // separately.
        float newX = modelOffset.x + (direction.getStepX() * distance);
        float newY = modelOffset.y + (direction.getStepY() * distance);
        float newZ = modelOffset.z + (direction.getStepZ() * distance);
        
        modelOffset = new Vector3f(newX, newY, newZ);
        
        setChanged();
        sync();
    }
    
    /**
     * Marks the data for saving, then sends it to clients with UPDATE_ALL (neighbour update plus
     * client send).
     */
    private void sync() {
        // The same state is passed as both old and new because only block entity data changed.
        // While level is null, before the entity is placed, only setChanged runs.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
    
    public ResourceLocation getTextureLocation() {
        // Needs both a link and a level. If the block at computerPos is no longer a
        // ComputerBlockEntity, for example after it was broken, null is returned.
        if (computerPos != null && level != null) {
            BlockEntity be = level.getBlockEntity(computerPos);
            if (be instanceof ComputerBlockEntity computerBE) {
                // The mode picks the display: modes 0 to 3 map to displays 0 to 3, mode 4 wraps to
                // 0 and mode 5 to 1. ComputerBlockEntity clamps the id to 0 to 3 again, so a
                // negative mode read from a tag lands on display 0.
                int displayId = selectedMode % 4;
                ResourceLocation loc = computerBE.getTextureLocation(displayId);
                if (loc == null) {
                    System.out.println("[CraftCompute] Monitor at " + worldPosition + " failed to get texture for displayId " + displayId);
                    return null;
                }
                return loc;
            }
        }
        return null;
    }
    
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The position is packed into one long. The key is left out when unlinked, so
        // loadAdditional sets null and an unlink reaches clients.
        if (computerPos != null) {
            tag.putLong("ComputerPos", computerPos.asLong());
        }
        tag.putFloat("OffsetX", offset.x);
        tag.putFloat("OffsetY", offset.y);
        tag.putFloat("OffsetZ", offset.z);
        tag.putFloat("ModelOffsetX", modelOffset.x);
        tag.putFloat("ModelOffsetY", modelOffset.y);
        tag.putFloat("ModelOffsetZ", modelOffset.z);
        tag.putFloat("RotationOffset", rotationOffset);
        tag.putInt("SelectedMode", selectedMode);
        tag.putFloat("ScreenWidth", screenWidth);
        tag.putFloat("ScreenHeight", screenHeight);
    }
    
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key means unlinked, so an unlink reaches clients.
        computerPos = tag.contains("ComputerPos") ? BlockPos.of(tag.getLong("ComputerPos")) : null;
        // CompoundTag.getFloat returns 0 for a missing key, which already equals the default
        // offset, so no contains check is needed here.
        offset = new Vector3f(
            tag.getFloat("OffsetX"),
            tag.getFloat("OffsetY"),
            tag.getFloat("OffsetZ")
        );
        // Each model axis falls back to 0 on its own when its key is absent.
        modelOffset = new Vector3f(
            tag.contains("ModelOffsetX") ? tag.getFloat("ModelOffsetX") : 0,
            tag.contains("ModelOffsetY") ? tag.getFloat("ModelOffsetY") : 0,
            tag.contains("ModelOffsetZ") ? tag.getFloat("ModelOffsetZ") : 0
        );
        rotationOffset = tag.getFloat("RotationOffset");
        // Unlike setSelectedMode, this does not clamp, so any stored int is accepted as is.
        selectedMode = tag.getInt("SelectedMode");
        // An explicit fallback is needed here because getFloat's 0 for a missing key would give a
        // zero-sized screen instead of the 1.5 by 1.0 default.
        screenWidth = tag.contains("ScreenWidth") ? tag.getFloat("ScreenWidth") : 1.5f;
        screenHeight = tag.contains("ScreenHeight") ? tag.getFloat("ScreenHeight") : 1.0f;
    }
    
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Writes the full save data, so the client's loadAdditional sees every field, including a
        // missing ComputerPos after an unlink.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so a sendBlockUpdated from sync()
        // sends the same fields that are saved.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
