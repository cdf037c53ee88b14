// Stand-in for Minecraft 1.21.1 (see README): a player: hands, sneaking, facing and the messages shown to it. The client's and the server's
// copy of one player share this state, as the game keeps them in sync.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final Level level;
    private final Synced synced;

    protected Player(Level level, Player sameAs) {
        this.level = level;
        this.synced = sameAs == null ? new Synced() : sameAs.synced;
    }

    public Level level() {
        return level;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return synced.hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        synced.hands.put(hand, stack);
    }

    public boolean isShiftKeyDown() {
        return synced.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        synced.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public void setYRot(float yRot) {
        synced.yRot = yRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(synced.yRot);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        synced.messages.add(message);
    }

    /** The messages shown to this player, oldest first. */
    public List<Component> getMessages() {
        return synced.messages;
    }

    private static final class Synced {
        private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
        private final List<Component> messages = new ArrayList<>();
        private boolean shiftKeyDown;
        private float yRot;
    }
}
