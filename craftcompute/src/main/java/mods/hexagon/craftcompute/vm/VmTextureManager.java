/*
 * Shows VM screen frames on a Minecraft dynamic texture. The constructor registers the texture
 * under a location that later resizes keep, and fills it black. updateTexture reads each frame's
 * pixels and swaps red and blue on a background task. It then queues the copy into the texture's
 * native pixel memory and the GPU upload on the client thread, resizing the texture first when the
 * frame size differs.
 */
package mods.hexagon.craftcompute.vm;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.system.MemoryUtil;

public class VmTextureManager {
    private DynamicTexture texture;
    private ResourceLocation textureLocation;
    /**
     * The current texture size; each frame is compared against it to decide whether resizeTexture
     * must run before copying.
     */
    private int width, height;
    private static Field pixelsField;

    private ByteBuffer directBuffer;
    private IntBuffer intBuffer;

    
    static {
        // Failure here is only printed; getNativePointer looks the field up again on every call.
        try {
            pixelsField = NativeImage.class.getDeclaredField("pixels");
            pixelsField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VmTextureManager(int width, int height) {
        this.width = width;
        this.height = height;
        this.texture = new DynamicTexture(width, height, false);
        // The returned location is kept for this manager's lifetime; resizeTexture registers
        // replacement textures under it so renderers need not change it.
        this.textureLocation = Minecraft.getInstance().getTextureManager().register(
                "vm_texture_" + System.currentTimeMillis(), 
                this.texture
        );
        
        NativeImage ni = this.texture.getPixels();
        if (ni != null) {
            // Opaque black, uploaded at once so the screen shows black until the first frame
            // arrives.
            ni.fillRect(0, 0, width, height, 0xFF000000);
            this.texture.upload();
        }
    }

    // Reads the native pixel buffer address of a NativeImage, or 0 if unavailable
    private static long getNativePointer(NativeImage image) {
        try {
            Field field = NativeImage.class.getDeclaredField("pixels");
            field.setAccessible(true);
            // The address is later used as a raw destination of width × height 4-byte pixels in
            // row order.
            return field.getLong(image);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * getRGB runs on the caller's thread and yields row-major ARGB ints with scan width w;
     * everything after it runs on the common pool and then on the client thread.
     */
    public void updateTexture(BufferedImage image) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        
        final int[] argbPixels = new int[w * h];
        image.getRGB(0, 0, w, h, argbPixels, 0, w);
        
        CompletableFuture.runAsync(() -> {
            int pixelCount = argbPixels.length;
            // Each buffer holds pixelCount × 4 bytes, e.g. 1920 × 1080 = 2,073,600 pixels, or
            // 8,294,400 bytes. The source is freed on this task. The destination's ownership
            // passes to the client-thread task, and dstHandedOff ensures it is freed exactly once.
            long nativeSrc = MemoryUtil.nmemAlloc(pixelCount * 4L);
            long nativeDst = MemoryUtil.nmemAlloc(pixelCount * 4L);
            boolean dstHandedOff = false;
            
            try {
                IntBuffer srcBuffer = MemoryUtil.memIntBuffer(nativeSrc, pixelCount);
                srcBuffer.put(argbPixels);
                srcBuffer.flip();
                
                IntBuffer dst = MemoryUtil.memIntBuffer(nativeDst, pixelCount);
                
                // ARGB -> ABGR: swap the red and blue channels
                for (int i = 0; i < pixelCount; i++) {
                    int p = srcBuffer.get(i);
                    // Alpha and green stay in place while red and blue trade bytes: 0xFF112233
                    // becomes 0xFF002200 | 0x11 | 0x330000 = 0xFF332211. The red mask leaves the
                    // sign bit clear, so >> adds no sign bits.
                    dst.put(i, (p & 0xFF00FF00) | ((p & 0x00FF0000) >> 16) | ((p & 0x000000FF) << 16));
                }
                
                // A heap copy of the converted pixels, used by the per-pixel fallback when no
                // native address can be read.
                int[] abgrPixels = new int[pixelCount];
                dst.get(abgrPixels);
                
                // Texture state is touched only inside this client-thread task; resizing before
                // the copy makes the native image exactly w × h, the size memCopy assumes.
                Minecraft.getInstance().execute(() -> {
                    try {
                        if (w != width || h != height) {
                            resizeTexture(w, h);
                        }
                        
                        NativeImage nativeImage = texture.getPixels();
                        if (nativeImage != null) {
                            long nativePointer = getNativePointer(nativeImage);
                            
                            if (nativePointer != 0) {
                                MemoryUtil.memCopy(nativeDst, nativePointer, pixelCount * 4L);
                            } else {
                                // The fallback writes the already converted values through
                                // setPixelRGBA, one pixel at a time, row by row.
                                for (int y = 0; y < h; y++) {
                                    for (int x = 0; x < w; x++) {
                                        nativeImage.setPixelRGBA(x, y, abgrPixels[y * w + x]);
                                    }
                                }
                            }
                            // The new pixels reach the GPU only on this upload.
                            texture.upload();
                        }
                    } finally {
                        // Freed on every path of the client-thread task, including when no native
                        // image is present.
                        MemoryUtil.nmemFree(nativeDst);
                    }
                });
                // Set only after execute returns normally; if queueing throws, the finally below
                // frees the destination itself.
                dstHandedOff = true;
            } finally {
                MemoryUtil.nmemFree(nativeSrc);
                if (!dstHandedOff) {
                    MemoryUtil.nmemFree(nativeDst);
                }
            }
        });
    }

    /**
     * Closes the old texture and registers a black one of the new size under the same location;
     * the caller uploads it after copying the frame in.
     */
    private void resizeTexture(int w, int h) {
        this.width = w;
        this.height = h;
        this.texture.close();
        this.texture = new DynamicTexture(w, h, false);
        NativeImage ni = this.texture.getPixels();
        if (ni != null) ni.fillRect(0, 0, w, h, 0xFF000000);
        Minecraft.getInstance().getTextureManager().register(textureLocation, texture);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public ResourceLocation getTextureLocation() { return textureLocation; }
    public DynamicTexture getTexture() { return texture; }
}
