// Stand-in for Minecraft 1.21.1 (see README): an RGBA image whose pixels live in native memory at the address in "pixels"; a pixel is an
// int in ABGR order, as the game keeps it.
package com.mojang.blaze3d.platform;

import org.lwjgl.system.MemoryUtil;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private long pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        long size = (long) width * height * 4L;
        this.pixels = useCalloc ? MemoryUtil.nmemCalloc(1L, size) : MemoryUtil.nmemAlloc(size);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private long address(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height || pixels == 0L) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside " + width + "x" + height);
        }
        return pixels + ((long) x + (long) y * width) * 4L;
    }

    public int getPixelRGBA(int x, int y) {
        return MemoryUtil.memGetInt(address(x, y));
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        MemoryUtil.memPutInt(address(x, y), abgr);
    }

    public void fillRect(int x, int y, int width, int height, int abgr) {
        for (int row = y; row < y + height; row++) {
            for (int column = x; column < x + width; column++) {
                setPixelRGBA(column, row, abgr);
            }
        }
    }

    @Override
    public void close() {
        if (pixels != 0L) {
            MemoryUtil.nmemFree(pixels);
            pixels = 0L;
        }
    }
}
