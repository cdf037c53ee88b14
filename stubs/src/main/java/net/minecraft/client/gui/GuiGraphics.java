// Stand-in for Minecraft 1.21.1 (see README): draws a screen; records the strings and fills drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    private final List<String> strings = new ArrayList<>();
    private final List<int[]> fills = new ArrayList<>();

    public List<String> strings() {
        return strings;
    }

    /** One entry a fill: minX, minY, maxX, maxY, colour. */
    public List<int[]> fills() {
        return fills;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills.add(new int[] {minX, minY, maxX, maxY, color});
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        strings.add(text);
        return x + font.width(text);
    }
}
