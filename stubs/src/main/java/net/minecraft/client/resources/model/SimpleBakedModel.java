// Stand-in for Minecraft 1.21.1 (see README): a baked model, known by the location it was baked from.
package net.minecraft.client.resources.model;

public record SimpleBakedModel(ModelResourceLocation location) implements BakedModel {
}
