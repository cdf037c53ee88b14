// Stand-in for NeoForge 21.1 (see README): extra data for drawing a model.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
