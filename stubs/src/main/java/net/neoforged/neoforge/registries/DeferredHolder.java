// Stand-in for NeoForge 21.1 (see README): a registry entry that is bound when its registry event is posted; get() on an unbound
// holder throws.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Registry<R> registry;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    void bind(Registry<R> registry) {
        this.registry = registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (registry == null) {
            throw new IllegalStateException("Trying to access unbound value: " + key.location());
        }
        return (T) registry.get(key.location());
    }

    @Override
    public R value() {
        return get();
    }
}
