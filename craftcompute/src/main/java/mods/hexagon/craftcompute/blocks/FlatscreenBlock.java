/*
 * Defines a block with the same horizontal facing placement as the computer, but whose block
 * entity is a MonitorBlockEntity, so a linker can bind it to a computer and the computer's monitor
 * scan counts it like any monitor.
 */
package mods.hexagon.craftcompute.blocks;

import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Flatscreen block. It faces the player who placed it; its own model is drawn as usual and the
 * block-entity renderer adds the screen.
 */
public class FlatscreenBlock extends Block implements EntityBlock {
    public FlatscreenBlock(Properties properties) {
        super(properties);
        // North is only the default; placement replaces it.
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the opposite of the player's view, so a player looking east places a screen
        // facing west.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Sharing MonitorBlockEntity is what lets instanceof checks elsewhere treat flatscreens as
        // monitors.
        return new MonitorBlockEntity(pos, state);
    }
}
