/*
 * Provides a thumb drive item identified by a random UUID stored under DriveUUID in the stack's
 * CUSTOM_DATA. The UUID is created lazily, the first time the drive is used in the air or
 * inserted. A right-click in the air initializes the drive or shows its ID. A shift-right-click on
 * a computer first ejects any drive ID the ComputerBlockEntity already holds, then inserts this
 * ID, and removes one item from the stack if the insert succeeds. All state changes happen on the
 * server; the client only returns a success result.
 */
package mods.hexagon.craftcompute.items;

import java.util.List;
import java.util.UUID;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class ThumbDriveItem extends Item {

    public ThumbDriveItem(Properties properties) {
        super(properties);
    }
    
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // Only the server creates or reads the ID; both sides still return success below.
        if (!level.isClientSide) {
            CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();
            
            // hasUUID checks for the int-array form that putUUID writes, so an ID written by this
            // class is always recognized.
            if (!tag.hasUUID("DriveUUID")) {
                // Generate a new UUID for this thumb drive
                tag.putUUID("DriveUUID", UUID.randomUUID());
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                player.displayClientMessage(Component.literal(
                    "Thumb drive initialized with ID: " + tag.getUUID("DriveUUID").toString().substring(0, 8)), true);
            } else {
                UUID driveId = tag.getUUID("DriveUUID");
                player.displayClientMessage(Component.literal(
                    "Thumb drive ID: " + driveId.toString().substring(0, 8)), true);
            }
        }
        
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
    
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
            
        if (player != null && player.isShiftKeyDown() && level.getBlockEntity(context.getClickedPos()) instanceof ComputerBlockEntity be) {
            // The client reports success without touching the stack or the computer.
            if (level.isClientSide) {
                return InteractionResult.SUCCESS;
            }
            
            ItemStack stack = context.getItemInHand();
            
            // Check if this drive is already initialized
            CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();
            
            // The drive is initialized first, so there is always an ID to insert.
            if (!tag.hasUUID("DriveUUID")) {
                // Initialize the drive if needed
                tag.putUUID("DriveUUID", UUID.randomUUID());
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
            
            UUID driveId = tag.getUUID("DriveUUID");
            
            // If computer already has a drive, eject it first
            if (be.getThumbDriveId() != null) {
                // The ejected ID is only reported here; this method creates no item for the
                // ejected drive.
                UUID ejectedId = be.removeThumbDrive();
                if (ejectedId != null) {
                    player.displayClientMessage(Component.literal(
                        "Ejected drive " + ejectedId.toString().substring(0, 8)), true);
                }
            }
            
            // Insert the new drive
            boolean inserted = be.insertThumbDrive(driveId);
            
            // The ejection above has already happened even if the insert fails, and in that case
            // the method falls through to super.useOn.
            if (inserted) {
                // Remove the thumb drive item since it's now inserted into the computer
                stack.shrink(1);
                player.displayClientMessage(Component.literal(
                    "Inserted drive " + driveId.toString().substring(0, 8)), true);
                return InteractionResult.CONSUME;
            }
        }
        
        return super.useOn(context);
    }
    
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            if (tag.hasUUID("DriveUUID")) {
                tooltip.add(Component.literal("ID: " + tag.getUUID("DriveUUID").toString().substring(0, 8)));
                // The storage figure is fixed text; it is not read from the tag.
                tooltip.add(Component.literal("Storage: 5GB"));
            } else {
                tooltip.add(Component.literal("Uninitialized - Right-click to initialize"));
            }
        } else {
            tooltip.add(Component.literal("Uninitialized - Right-click to initialize"));
        }
        tooltip.add(Component.literal("Shift+Right-click computer to insert/eject"));
    }
}
