// Stand-in for Minecraft 1.21.1 (see README): a model's id and variant, such as craftcompute:computer#facing=north.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
