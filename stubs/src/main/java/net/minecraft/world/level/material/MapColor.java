// Stand-in for Minecraft 1.21.1 (see README): a block's colour on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor STONE = new MapColor(7);
    public final int id;

    private MapColor(int id) {
        this.id = id;
    }
}
