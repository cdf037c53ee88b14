// Stand-in for Minecraft 1.21.1 (see README): the one client: its level, player and screen, textures, models and renderers, and its
// integrated server. Work given to execute() runs at once.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher =
            new BlockEntityRenderDispatcher(new BlockEntityRendererProvider.Context(blockRenderer));
    private final ClientPacketListener connection = new ClientPacketListener(this);
    private MinecraftServer singleplayerServer;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Joins the integrated server's level: a client level and the player's client and server copies. */
    public void joinSingleplayer(MinecraftServer server) {
        this.singleplayerServer = server;
        this.level = new ClientLevel();
        ServerPlayer serverPlayer = new ServerPlayer(server.overworld(), new ServerGamePacketListenerImpl(connection));
        server.getPlayerList().placeNewPlayer(serverPlayer);
        this.player = new LocalPlayer(level, serverPlayer);
        this.gameMode = new MultiPlayerGameMode(this);
    }

    public void execute(Runnable task) {
        task.run();
    }

    public void setScreen(Screen screen) {
        if (screen != null) {
            // Every screen gets a fixed 427 by 240 size here; the game sizes it to the window's
            // GUI-scaled size and also calls removed() on the screen being replaced.
            screen.init(this, 427, 240);
        }
        this.screen = screen;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }
}
