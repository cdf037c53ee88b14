/*
 * Provides a tool item with six modes; the selected mode index (0–5) is kept in the stack's
 * CUSTOM_DATA under SelectedMode, so each stack remembers its own mode. A shift-right-click in the
 * air goes through use, which advances the index on the server and announces it. A right-click on
 * a MonitorBlock or FlatscreenBlock whose block entity is a MonitorBlockEntity goes through useOn,
 * which reads the index without changing it. It then calls executeModeOnBlock on the server, and
 * that method maps the index onto the monitor entity's rotation, movement, size or reset methods.
 * Because useOn never checks for shift, shift-clicking a monitor runs the current mode instead of
 * cycling it.
 */
package mods.hexagon.craftcompute.items;

import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;
import mods.hexagon.craftcompute.blocks.FlatscreenBlock;
import mods.hexagon.craftcompute.blocks.MonitorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Screwdriver item for adjusting monitor and flatscreen displays
 * Features different modes for rotation, movement, and sizing
 */
public class ScrewdriverItem extends Item {
    
    public ScrewdriverItem(Properties properties) {
        super(properties);
    }
    
    /**
     * On the client, a shift-click fails this test and returns pass; only the server advances the
     * mode.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // Shift-right-click to cycle through modes
        if (player.isShiftKeyDown() && !level.isClientSide) {
            int currentMode = getSelectedMode(stack);
            // The modulo wraps the index around, for example 5 → (5 + 1) % 6 = 0, so the values
            // stay within 0–5.
            int nextMode = (currentMode + 1) % 6; // 6 modes total
            setSelectedMode(stack, nextMode);
            
            // Labels are 1-based while indexes are 0-based, so index 0 is announced as "Mode 1";
            // the same table is repeated in useOn.
            String modeName = switch (nextMode) {
                case 0 -> "Mode 1: Cycle Display";
                case 1 -> "Mode 2: Rotate +11.25°";
                case 2 -> "Mode 3: Move Screen";
                case 3 -> "Mode 4: Size +";
                case 4 -> "Mode 5: Size -";
                case 5 -> "Mode 6: Reset";
                default -> "Unknown";
            };
            
            player.displayClientMessage(
                Component.literal("Screwdriver: " + modeName),
                true
            );
            // On the server, level.isClientSide() is false here, so this returns the server-side
            // success result.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        
        return InteractionResultHolder.pass(stack);
    }
    
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        
        // This debug line goes to standard output on every call, on both client and server.
        System.out.println("[ScrewdriverItem] useOn called - Block: " + state.getBlock().getClass().getSimpleName());
        
        // Check if it's a monitor or flatscreen
        if (state.getBlock() instanceof MonitorBlock || state.getBlock() instanceof FlatscreenBlock) {
            System.out.println("[ScrewdriverItem] Detected monitor/flatscreen, executing mode");
            
            // Flatscreen blocks are also expected to carry a MonitorBlockEntity; if the entity is
            // missing or of another type, the method falls through to PASS.
            if (level.getBlockEntity(pos) instanceof MonitorBlockEntity monitor) {
                // The mode runs only on the server; the client skips it but still returns success
                // below.
                if (!level.isClientSide) {
                    // Get current mode from screwdriver (not cycling!)
                    int mode = getSelectedMode(stack);
                    
                    System.out.println("[ScrewdriverItem] Selected mode from screwdriver: " + mode);
                    
                    // Execute mode
                    executeModeOnBlock(monitor, context, level, pos, player, mode);
                    
                    // Show mode name
                    String modeName = switch (mode) {
                        case 0 -> "Mode 1: Cycle Display";
                        case 1 -> "Mode 2: Rotate +11.25°";
                        case 2 -> "Mode 3: Move Screen";
                        case 3 -> "Mode 4: Size +";
                        case 4 -> "Mode 5: Size -";
                        case 5 -> "Mode 6: Reset";
                        default -> "Unknown";
                    };
                    
                    // This is sent after any message from the mode itself, so the player gets the
                    // mode's own feedback first and then this "Executed" line.
                    player.displayClientMessage(
                        Component.literal("Executed: " + modeName),
                        true
                    );
                }
                
                // Both sides report success once a monitor entity is found, including the client,
                // which did nothing.
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
        }
        
        System.out.println("[ScrewdriverItem] Not a monitor/flatscreen, passing");
        return InteractionResult.PASS;
    }
    
    /**
     * Execute the current mode on the block
     */
    private void executeModeOnBlock(MonitorBlockEntity monitor, UseOnContext context, Level level, BlockPos pos, Player player, int mode) {
        // The block type only matters for mode 2, where it selects moveScreen or moveModel.
        boolean isFlatscreen = level.getBlockState(pos).getBlock() instanceof FlatscreenBlock;
        
        switch (mode) {
            // Mode 0 changes no state on the monitor; it only sends a message.
            case 0: // Cycle Display
                // Only gives feedback
                player.displayClientMessage(
                    Component.literal("Display mode cycled"),
                    true
                );
                break;
                
            case 1: // Rotate +11.25°
                float currentRotation = monitor.getRotationOffset();
                // The angle is not wrapped here: 32 presses from 0 give 360.0. With %.1f, 11.25 is
                // shown as "11.3".
                float newRotation = currentRotation + 11.25f;
                
                monitor.setRotationOffset(newRotation);
                
                player.displayClientMessage(
                    Component.literal("Rotation: " + String.format("%.1f", newRotation) + "°"),
                    true
                );
                break;
                
            case 2: // Move Screen
                // Use the side that was clicked
                Direction clickedFace = context.getClickedFace();
                // The step is 0.0625 of a block per click, and the direction is the face the
                // player clicked.
                float step = 1.0f / 16.0f; // One pixel (1/16 of a block)
                
                if (isFlatscreen) {
                    monitor.moveScreen(clickedFace, step);
                    player.displayClientMessage(
                        Component.literal("Moved flatscreen on " + clickedFace.getName() + " axis"),
                        true
                    );
                } else {
                    monitor.moveModel(clickedFace, step);
                    player.displayClientMessage(
                        Component.literal("Moved monitor on " + clickedFace.getName() + " axis"),
                        true
                    );
                }
                break;
                
            case 3: // Size +
                float currentWidth = monitor.getScreenWidth();
                float currentHeight = monitor.getScreenHeight();
                
                // Both sides grow by 0.1 with no upper bound, for example 1.0x0.6 becomes 1.1x0.7.
                float newWidth = currentWidth + 0.1f;
                float newHeight = currentHeight + 0.1f;
                
                monitor.setScreenSize(newWidth, newHeight);
                
                player.displayClientMessage(
                    Component.literal("Screen size: " + String.format("%.1f", newWidth) + "x" + 
                                     String.format("%.1f", newHeight)),
                    true
                );
                break;
                
            case 4: // Size -
                float currentW = monitor.getScreenWidth();
                float currentH = monitor.getScreenHeight();
                
                // The lower bounds are 0.3 for width and 0.2 for height; a width of 0.35 becomes
                // max(0.3, 0.25) = 0.3. Size + has no matching maximum.
                float newW = Math.max(0.3f, currentW - 0.1f); // Min size
                float newH = Math.max(0.2f, currentH - 0.1f); // Min size
                
                monitor.setScreenSize(newW, newH);
                
                player.displayClientMessage(
                    Component.literal("Screen size: " + String.format("%.1f", newW) + "x" + 
                                     String.format("%.1f", newH)),
                    true
                );
                break;
                
            case 5: // Reset to Defaults
                // What the defaults are is decided by MonitorBlockEntity; this call passes no
                // values.
                monitor.resetToDefaults();
                
                player.displayClientMessage(
                    Component.literal("Reset to defaults"),
                    true
                );
                break;
        }
    }
    
    /**
     * Get the currently selected mode from NBT
     */
    private int getSelectedMode(ItemStack stack) {
        // A stack with no component, or with no SelectedMode key, reads as mode 0. The stored int
        // is not range-checked here, so an out-of-range value matches no case in
        // executeModeOnBlock and changes nothing.
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            return tag.contains("SelectedMode") ? tag.getInt("SelectedMode") : 0;
        }
        return 0;
    }
    
    /**
     * Set the currently selected mode in NBT
     */
    private void setSelectedMode(ItemStack stack, int mode) {
        // This uses get rather than getOrDefault and starts a new tag when there is no component;
        // existing keys are kept.
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag;
        
        if (customData != null) {
            tag = customData.copyTag();
        } else {
            tag = new CompoundTag();
        }
        
        // Values are clamped into 0–5, so for example 7 is stored as 5. The modulo in use already
        // keeps its input in range.
        tag.putInt("SelectedMode", Math.max(0, Math.min(5, mode))); // Clamp 0-5
        
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
