// Stand-in for Minecraft 1.21.1 (see README): bakes the models of block state variants found in the blockstates files, and the additional
// models registered by mods; any other location gives the missing model.
package net.minecraft.client.resources.model;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Set<ModelResourceLocation> additionalModels = ConcurrentHashMap.newKeySet();
    private final BakedModel missingModel = new SimpleBakedModel(
            new ModelResourceLocation(ResourceLocation.withDefaultNamespace("builtin/missing"), "missing"));

    public Set<ModelResourceLocation> getAdditionalModels() {
        return additionalModels;
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return additionalModels.contains(location) || hasVariant(location) ? new SimpleBakedModel(location) : missingModel;
    }

    private static boolean hasVariant(ModelResourceLocation location) {
        String path = "assets/" + location.id().getNamespace() + "/blockstates/" + location.id().getPath() + ".json";
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
            return in != null && new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"" + location.variant() + "\"");
        } catch (IOException e) {
            return false;
        }
    }
}
