/*
 * Displays a printed paper item stack as a white page on a dark backdrop. It shows the text
 * PrintedPaperItem returns for the stack or, when there is none, a placeholder message, and Escape
 * closes it through keyPressed.
 */
package mods.hexagon.craftcompute.screens;

import mods.hexagon.craftcompute.items.PrintedPaperItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class PrintedPaperScreen extends Screen {

    private final ItemStack paperStack;

    public PrintedPaperScreen(ItemStack paperStack) {
        super(Component.literal("Printed Paper"));
        // A null stack becomes ItemStack.EMPTY, so render always passes a non-null stack to
        // getTextContent.
        this.paperStack = paperStack != null ? paperStack : ItemStack.EMPTY;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {

        graphics.fill(0, 0, this.width, this.height, 0xFF202020);
        // The page is inset 50 pixels on every side; text starts at 70, which is 20 pixels inside
        // its corner.
        graphics.fill(50, 50, this.width - 50, this.height - 50, 0xFFFFFFFF);

        String content = PrintedPaperItem.getTextContent(paperStack);
        // Both null and empty text fall through to the placeholder lines.
        if (content != null && !content.isEmpty()) {
            graphics.drawString(this.font, "Text Content:", 70, 70, 0xFF000000);
            graphics.drawString(this.font, content, 70, 90, 0xFF000000);
        } else {
            graphics.drawString(this.font, "Printed Paper Content", 70, 70, 0xFF000000);
            graphics.drawString(this.font, "(PDF/Image data stored in NBT)", 70, 90, 0xFF666666);
        }

        // At height - 30 the hint sits below the page's bottom edge at height - 50, on the dark
        // border.
        graphics.drawString(this.font, "Press ESC to close", 70, this.height - 30, 0xFF888888);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Handling Escape here closes the screen before the parent's key handling runs.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }
    
}
