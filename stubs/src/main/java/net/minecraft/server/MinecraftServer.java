// Stand-in for Minecraft 1.21.1 (see README): the (integrated) server: one level, its players and its commands.
package net.minecraft.server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final Commands commands = new Commands();

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The server console: permission level 4, replies go to the log. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(message -> LOGGER.info(message.getString()), 4);
    }
}
