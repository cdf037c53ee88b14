/*
 * Checks the printed paper item through the running game. Using it on a block opens a view whose
 * drawn strings are captured, and a sneaking use on a computer records that computer's position in
 * the stack's custom data. The tooltip's first line names the content kind, and PDF and image
 * bytes round trip while an unreadable stored value reads as empty. Each test starts from a fresh
 * stack made by paper().
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import mods.hexagon.craftcompute.items.PrintedPaperItem;
import mods.hexagon.craftcompute.screens.PrintedPaperScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class PrintedPaperTest extends TestGame {
    private static ItemStack paper() {
        return new ItemStack(Craftcompute.PRINTED_PAPER_ITEM.get());
    }

    /**
     * Uses the paper on the block at (220, 64, 220) without sneaking and requires the view screen
     * to be open. It renders the screen once into a fresh GuiGraphics and returns the strings
     * collected. Pressing Escape and checking that the screen is gone leaves the client with no
     * screen for the next call.
     */
    private static List<String> drawn(ItemStack paper) {
        TestGame.useOn(paper, new BlockPos(220, 64, 220), false);
        PrintedPaperScreen screen = assertInstanceOf(PrintedPaperScreen.class, TestGame.client().screen);
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0f);
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(TestGame.client().screen);
        return graphics.strings();
    }

    @Test
    void usingPaperOnABlockOpensItsView() {
        // The monitor sits at the same position drawn uses, so both calls below use the paper on a
        // real block.
        TestGame.place(Craftcompute.MONITOR_ITEM.get(), new BlockPos(220, 64, 220), 0f);
        ItemStack paper = paper();
        PrintedPaperItem.setTextContent(paper, "hello world");
        assertEquals(List.of("Text Content:", "hello world", "Press ESC to close"), drawn(paper));
        // A paper with no content draws a different heading, "Printed Paper Content", as its first
        // string.
        assertEquals("Printed Paper Content", drawn(paper()).get(0));
    }

    @Test
    void sneakingOnAComputerLinksThePaperAndKeepsItsContent() {
        BlockPos computer = new BlockPos(221, 64, 220);
        TestGame.place(Craftcompute.COMPUTER_ITEM.get(), computer, 0f);
        ItemStack paper = paper();
        PrintedPaperItem.setTextContent(paper, "kept");
        // Sneaking on the computer stores its position as BlockPos.asLong under ComputerPos, and
        // the text set before must still read back afterwards.
        TestGame.useOn(paper, computer, true);
        CompoundTag tag = paper.get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals(computer.asLong(), tag.getLong("ComputerPos"));
        assertEquals("kept", PrintedPaperItem.getTextContent(paper));
        TestGame.server().removeBlock(computer, false);
    }

    private static String tooltipHead(ItemStack paper) {
        List<Component> tooltip = new ArrayList<>();
        paper.getItem().appendHoverText(paper, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        return tooltip.get(0).getString();
    }

    @Test
    void tooltipNamesTheFirstContentKind() {
        ItemStack paper = paper();
        assertEquals("Empty Paper", tooltipHead(paper));
        PrintedPaperItem.setImageData(paper, new byte[] {1});
        assertEquals("Image File", tooltipHead(paper));
        PrintedPaperItem.setPdfData(paper, new byte[] {1});
        assertEquals("PDF Document", tooltipHead(paper));
        // Twenty characters are shown whole. The twenty-one character text is cut to its first
        // seventeen characters plus "...", so the shown part stays twenty characters long.
        PrintedPaperItem.setTextContent(paper, "exactly twenty chars");
        assertEquals("Text: exactly twenty chars", tooltipHead(paper));
        PrintedPaperItem.setTextContent(paper, "twenty-one characters");
        assertEquals("Text: twenty-one charac...", tooltipHead(paper));
    }

    @Test
    void binaryContentRoundTripsAndBadBase64ReadsEmpty() {
        ItemStack paper = paper();
        // The bytes 0 and -1 check that values outside printable text survive storage unchanged.
        byte[] pdf = {'%', 'P', 'D', 'F', 0, -1};
        PrintedPaperItem.setPdfData(paper, pdf);
        PrintedPaperItem.setImageData(paper, new byte[] {7, 8});
        assertArrayEquals(pdf, PrintedPaperItem.getPdfData(paper));
        assertArrayEquals(new byte[] {7, 8}, PrintedPaperItem.getImageData(paper));

        // Replacing the whole custom data leaves only a pdfData string that is not valid base64.
        // The PDF getter must then return an empty array rather than fail, and the image getter
        // finds no entry at all.
        CompoundTag tag = new CompoundTag();
        tag.putString("pdfData", "not base64!");
        paper.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        assertEquals(0, PrintedPaperItem.getPdfData(paper).length);
        assertTrue(PrintedPaperItem.getImageData(paper).length == 0);
    }
}
