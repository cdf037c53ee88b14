// Stand-in for Minecraft 1.21.1 (see README): a model ready to draw.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
