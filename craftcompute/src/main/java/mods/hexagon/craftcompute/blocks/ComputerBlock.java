/*
 * Defines the computer block: placement sets FACING so the front turns toward the placing player,
 * each placed block gets a ComputerBlockEntity, and right-click is handled only on the client,
 * where it toggles that entity's input capture.
 */
package mods.hexagon.craftcompute.blocks;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Computer block. It faces the player who placed it, and its block entity runs the VM. The
 * block-entity renderer draws the model, so the block itself draws none.
 */
public class ComputerBlock extends Block implements EntityBlock {
    /**
     * FACING is the only state property, so the block has four states, one per horizontal
     * direction.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ComputerBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The context gives the direction the player is looking, and its opposite turns the front
        // toward them; a player looking north places a block facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity's constructor derives the VM name from this position, so each computer
        // block gets its own VM.
        return new ComputerBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // With ENTITYBLOCK_ANIMATED no static block model is drawn.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * Right-click opens the computer screen on the client.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The server does nothing here, since toggleInputCapture relies on the client Minecraft
        // instance.
        if (level.isClientSide && level.getBlockEntity(pos) instanceof ComputerBlockEntity computer) {
            computer.toggleInputCapture();
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
