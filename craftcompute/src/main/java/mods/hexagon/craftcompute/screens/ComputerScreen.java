/*
 * Forwards keyboard and mouse input from a full-screen screen that draws nothing to a
 * ComputerBlockEntity. Key presses go through the pressedKeys set, so each held key yields one
 * press and one release, and onClose releases whatever is still held and switches input capture
 * off. Mouse positions are scaled from screen size to the size of texture 0 before moveMouse.
 * Buttons are renumbered to 1 left, 2 middle and 3 right, and vertical scrolling clicks button 4
 * or 5. Escape is handled only in keyPressed, and the game keeps running while the screen is open.
 */
package mods.hexagon.craftcompute.screens;

import java.util.HashSet;
import java.util.Set;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ComputerScreen extends Screen {

    private final ComputerBlockEntity blockEntity;
    /**
     * Keys sent to the VM as down and not yet released; key repeat calls keyPressed again for a
     * held key, and this set stops a second press being sent.
     */
    private final Set<Integer> pressedKeys = new HashSet<>();

    public ComputerScreen(ComputerBlockEntity blockEntity) {
        super(Component.literal("Computer"));
        this.blockEntity = blockEntity;
    }

    /// The VM display is drawn elsewhere, so the screen itself renders nothing
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // ignore
    }

    /**
     * Drawing nothing here leaves the world visible behind the screen with no dimmed backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // ignore
    }

    /**
     * The Shift check only sees Shift keys pressed while this screen was open, because pressedKeys
     * records only presses forwarded below.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen; Shift+Escape is passed through to the VM
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && !pressedKeys.contains(GLFW.GLFW_KEY_LEFT_SHIFT) && !pressedKeys.contains(GLFW.GLFW_KEY_RIGHT_SHIFT)) {
            this.onClose();
            return true;
        }
        if (!pressedKeys.contains(keyCode)) {
            pressedKeys.add(keyCode);
            blockEntity.sendKey(keyCode, true);
        }
        return true;
    }

    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Only keys whose press was forwarded send a release, so a key already held when the
        // screen opened sends nothing.
        if (pressedKeys.contains(keyCode)) {
            pressedKeys.remove(keyCode);
            blockEntity.sendKey(keyCode, false);
        }
        return true;
    }

    @Override
    public void onClose() {
        // Releasing every held key before closing keeps the VM from seeing keys that stay down
        // after input stops reaching it.
        for (int key : new HashSet<>(pressedKeys)) {
            blockEntity.sendKey(key, false);
        }
        pressedKeys.clear();
        // Releases capture, so the next use of the computer opens the screen again.
        if (blockEntity.isCapturingInput()) blockEntity.toggleInputCapture();
        super.onClose();
    }

    private void updateVncMousePos(double mouseX, double mouseY) {
        var textureManager = blockEntity.getTextureManager(0);
        // Without a texture for display 0 the VM size is unknown, so the pointer is not moved.
        if (textureManager == null) return;

        int vmWidth = textureManager.getWidth();
        int vmHeight = textureManager.getHeight();

        // width and height are the screen's own size; for example x 427 on a screen 854 wide with
        // a VM 1024 wide gives 427/854*1024 = 512, and the cast drops any fraction.
        int vncX = (int) ((mouseX / width) * vmWidth);
        int vncY = (int) ((mouseY / height) * vmHeight);

        blockEntity.moveMouse(vncX, vncY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The pointer is moved first so the button event lands where the click happened.
        updateVncMousePos(mouseX, mouseY);

        // GLFW buttons 0, 1 and 2 become 1, 3 and 2; any other button, such as a side button, is
        // sent as 1.
        int vncButton = switch(button) {
            case 0 -> 1; // Left
            case 1 -> 3; // Right
            case 2 -> 2; // Middle
            default -> 1;
        };
        
        blockEntity.updateMouseButton(vncButton, true);

        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        updateVncMousePos(mouseX, mouseY);

        // Same mapping as mouseClicked, so a press and its release always name the same button.
        int vncButton = switch(button) {
            case 0 -> 1; // Left
            case 1 -> 3; // Right
            case 2 -> 2; // Middle
            default -> 1;
        };
        
        blockEntity.updateMouseButton(vncButton, false);

        return true;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        updateVncMousePos(mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        updateVncMousePos(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A purely horizontal scroll sends nothing. Each event sends one click whatever its size,
        // and the pointer position is not updated.
        int vncButton = scrollY > 0 ? 4 : 5; // Scroll up:4, Scroll down:5
        if (scrollY != 0) blockEntity.clickVnc(vncButton);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Returning false stops the base Screen from closing on Escape by itself, leaving that
        // choice to keyPressed above.
        return false;
    }
}
