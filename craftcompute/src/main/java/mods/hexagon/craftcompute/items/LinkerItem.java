package mods.hexagon.craftcompute.items;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Links monitors and flatscreens to a computer. Sneaking right-click on a computer stores its
 * position under ComputerPos; right-click on a monitor or flatscreen then links it to that computer.
 */
public class LinkerItem extends Item {

    public LinkerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos pos = context.getClickedPos();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack stack = context.getItemInHand();
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        if (player != null && player.isShiftKeyDown() && blockEntity instanceof ComputerBlockEntity) {
            // The client only reports success. The server writes the position into the stack.
            if (level.isClientSide) {
                return InteractionResult.SUCCESS;
            }
            tag.putLong("ComputerPos", pos.asLong());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            player.displayClientMessage(Component.literal("Linker bound to computer"), true);
            return InteractionResult.CONSUME;
        }

        // A linker that holds no computer changes nothing.
        if (blockEntity instanceof MonitorBlockEntity monitor && tag.contains("ComputerPos")) {
            if (level.isClientSide) {
                return InteractionResult.SUCCESS;
            }
            monitor.setComputerPos(BlockPos.of(tag.getLong("ComputerPos")));
            if (player != null) {
                player.displayClientMessage(Component.literal("Monitor linked to computer"), true);
            }
            return InteractionResult.CONSUME;
        }

        return super.useOn(context);
    }
}
