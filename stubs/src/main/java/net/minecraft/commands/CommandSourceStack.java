// Stand-in for Minecraft 1.21.1 (see README): who runs a command: a permission level and where the replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final CommandSource source;
    private final int permissionLevel;

    public CommandSourceStack(CommandSource source, int permissionLevel) {
        this.source = source;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
