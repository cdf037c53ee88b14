package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;
import mods.hexagon.craftcompute.vm.VmManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The game as the example starts it: the mod loaded in a single-player client with its integrated
 * server. Any VM left running by a test is stopped when the tests end. Test classes extend it, so
 * the game is loaded before they touch the mod's registry holders.
 */
public class TestGame {
    static {
        try {
            Main.load();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(VmManager::stopAllVms));
    }

    protected TestGame() {
    }

    public static Minecraft client() {
        return Minecraft.getInstance();
    }

    public static ServerLevel server() {
        return client().getSingleplayerServer().overworld();
    }

    public static Player player() {
        return client().player;
    }

    public static Player serverPlayer() {
        return client().getSingleplayerServer().getPlayerList().getPlayers().get(0);
    }

    /** The player, holding the stack, uses it on the block at pos (from above), on both sides. */
    public static InteractionResult useOn(ItemStack stack, BlockPos pos, boolean sneaking) {
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        player().setShiftKeyDown(sneaking);
        return client().gameMode.useItemOn(player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player, holding the stack, uses it in the air, on both sides. */
    public static InteractionResult use(ItemStack stack, boolean sneaking) {
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        player().setShiftKeyDown(sneaking);
        return client().gameMode.useItem(player(), InteractionHand.MAIN_HAND);
    }

    /** Places a block with its item, the player looking at yRot (0 south, 90 west, 180 north, 270 east). */
    public static void place(ItemLike blockItem, BlockPos pos, float yRot) {
        player().setYRot(yRot);
        useOn(new ItemStack(blockItem), pos, false);
    }

    /** A block present in the client level only, as a chunk the client has loaded. */
    public static <T> T clientBlock(BlockState state, BlockPos pos) {
        client().level.setBlock(pos, state, 3);
        @SuppressWarnings("unchecked")
        T blockEntity = (T) client().level.getBlockEntity(pos);
        return blockEntity;
    }

    public static ComputerBlockEntity clientComputer(BlockPos pos) {
        return clientBlock(Craftcompute.COMPUTER_BLOCK.get().defaultBlockState(), pos);
    }

    public static MonitorBlockEntity clientMonitor(Block block, BlockPos pos) {
        return clientBlock(block.defaultBlockState(), pos);
    }

    /** A command source with the given permission level whose replies land in the list. */
    public static CommandSourceStack source(int permissionLevel, List<String> replies) {
        return new CommandSourceStack(message -> replies.add(message.getString()), permissionLevel);
    }

    public static List<String> command(int permissionLevel, String command) {
        List<String> replies = new CopyOnWriteArrayList<>();
        client().getSingleplayerServer().getCommands().performPrefixedCommand(source(permissionLevel, replies), command);
        return replies;
    }

    /** Renders the block entity once; the models drawn land in the model renderer's list. */
    public static Map<RenderType, BufferBuilder> render(BlockEntity blockEntity) {
        client().getBlockRenderer().getModelRenderer().getRendered().clear();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack poseStack = new PoseStack();
        client().getBlockEntityRenderDispatcher().getRenderer(blockEntity)
                .render(blockEntity, 0f, poseStack, buffers, 0xF000F0, 0);
        assertTrue(poseStack.clear());
        return buffers.buffers();
    }

    public static void await(BooleanSupplier condition, long millis, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
