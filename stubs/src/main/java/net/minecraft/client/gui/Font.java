// Stand-in for Minecraft 1.21.1 (see README): the game's font.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }
}
