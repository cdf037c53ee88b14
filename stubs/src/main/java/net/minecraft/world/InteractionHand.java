// Stand-in for Minecraft 1.21.1 (see README): the player's hands.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
