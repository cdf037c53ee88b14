// Stand-in for Minecraft 1.21.1 (see README): what receives a command's replies.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
