// Stand-in for Minecraft 1.21.1 (see README): the player's uses: each runs on the client, then, as its packet reaches the server, on the
// server. Unless the player sneaks holding an item, the block is used first; then the item.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private Player serverPlayer() {
        return minecraft.getSingleplayerServer().getPlayerList().getPlayers().get(0);
    }

    /** The client works on its copy of the held stack; the server's stack is then synced back. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hitResult) {
        ItemStack held = player.getItemInHand(hand);
        player.setItemInHand(hand, held.copy());
        InteractionResult result = useItemOn(player, player.level(), hand, hitResult);
        player.setItemInHand(hand, held);
        Player server = serverPlayer();
        useItemOn(server, server.level(), hand, hitResult);
        return result;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        player.setItemInHand(hand, held.copy());
        InteractionResultHolder<ItemStack> result = use(player, hand);
        player.setItemInHand(hand, held);
        use(serverPlayer(), hand);
        return result.getResult();
    }

    private static InteractionResultHolder<ItemStack> use(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        return stack.isEmpty() ? InteractionResultHolder.pass(stack) : stack.getItem().use(player.level(), player, hand);
    }

    private static InteractionResult useItemOn(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(player.isSecondaryUseActive() && !stack.isEmpty()) && hand == InteractionHand.MAIN_HAND) {
            InteractionResult result = level.getBlockState(hitResult.getBlockPos()).useWithoutItem(level, player, hitResult);
            if (result.consumesAction()) {
                return result;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hitResult));
    }
}
