// Stand-in for Minecraft 1.21.1 (see README): the properties a block's states have.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final BlockState any;

    private StateDefinition(BlockState any) {
        this.any = any;
    }

    @SuppressWarnings("unchecked")
    public S any() {
        return (S) any;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> property : properties) {
                // A repeated property silently replaces the earlier one, whereas Minecraft's
                // builder throws on a duplicate.
                values.put(property, property.getPossibleValues().get(0));
            }
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>(new BlockState((Block) owner, Map.copyOf(values)));
        }
    }
}
