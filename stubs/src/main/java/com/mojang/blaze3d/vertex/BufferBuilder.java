// Stand-in for Minecraft 1.21.1 (see README): records the vertices it gets: position, then uv.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One entry a vertex: x, y, z, u, v. */
    private final List<float[]> vertices = new ArrayList<>();

    public List<float[]> vertices() {
        return vertices;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new float[] {x, y, z, 0f, 0f});
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        float[] last = vertices.get(vertices.size() - 1);
        last[3] = u;
        last[4] = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
