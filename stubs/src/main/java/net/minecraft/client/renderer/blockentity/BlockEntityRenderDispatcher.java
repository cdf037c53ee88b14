// Stand-in for Minecraft 1.21.1 (see README): the block entity renderers, made from the registered providers.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new ConcurrentHashMap<>();
    private final BlockEntityRendererProvider.Context context;

    public BlockEntityRenderDispatcher(BlockEntityRendererProvider.Context context) {
        this.context = context;
    }

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        BlockEntityRendererProvider<?> provider = PROVIDERS.get(blockEntity.getType());
        // Makes each renderer lazily on first request and then keeps it per type; Minecraft builds
        // all renderers up front when resources reload.
        return provider == null ? null
                : (BlockEntityRenderer<E>) renderers.computeIfAbsent(blockEntity.getType(), type -> provider.create(context));
    }
}
