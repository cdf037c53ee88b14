// Stand-in for Minecraft 1.21.1 (see README): a render type: its name and, for entity types, its texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType solid() {
        return new RenderType("solid", null);
    }

    public static RenderType cutoutMipped() {
        return new RenderType("cutout_mipped", null);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }
}
