// Stand-in for Minecraft 1.21.1 (see README): the textures by location; a dynamic texture gets minecraft:dynamic/<name>_<n>.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new ConcurrentHashMap<>();
    private final Map<String, Integer> prefixRegister = new ConcurrentHashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + n);
        register(location, texture);
        return location;
    }

    public void register(ResourceLocation location, AbstractTexture texture) {
        byPath.put(location, texture);
    }

    public void release(ResourceLocation location) {
        AbstractTexture texture = byPath.remove(location);
        if (texture != null) {
            texture.close();
        }
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        // An unknown location gives null here; Minecraft registers and loads a new texture for it.
        return byPath.get(location);
    }
}
