// Stand-in for Minecraft 1.21.1 (see README): the client's copy of the player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, Player serverCopy) {
        super(level, serverCopy);
    }
}
