// Stand-in example (see README): does the host's part of starting the mod. It loads each mod on the
// class path as NeoForge loads it in a single-player client, then runs each line of standard input
// as a command from the server console and prints every reply.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static boolean loaded;

    /**
     * Ignores args; the game's Main instead parses them as launch options and opens the client
     * window.
     */
    public static void main(String[] args) throws Exception {
        load();
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        var console = server.createCommandSourceStack();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.isBlank()) {
                LOGGER.info("> {}", line.trim());
                server.getCommands().performPrefixedCommand(console, line.trim());
            }
        }
    }

    /** Loads the mods once: a single-player client with its integrated server. */
    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        loaded = true;
        Minecraft minecraft = new Minecraft();
        List<ModContainer> mods = new ArrayList<>();
        for (URL toml : Collections.list(Main.class.getClassLoader().getResources(MODS_TOML))) {
            mods.add(constructMod(toml));
        }

        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            postToMods(mods, new RegisterEvent(registry));
        }
        postToMods(mods, new FMLCommonSetupEvent());
        postToMods(mods, new FMLClientSetupEvent());
        postToMods(mods, new RegisterPayloadHandlersEvent());
        postToMods(mods, new EntityRenderersEvent.RegisterRenderers());
        postToMods(mods, new ModelEvent.RegisterAdditional(minecraft.getModelManager().getAdditionalModels()));

        MinecraftServer server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        minecraft.joinSingleplayer(server);
        LOGGER.info("Loaded {} mod(s); single-player world ready", mods.size());
    }

    /**
     * Posts to each mod's bus in turn on this thread; NeoForge dispatches setup events such as
     * FMLCommonSetupEvent to mods in parallel, then runs the enqueueWork tasks on the main thread,
     * as done here after all mods.
     */
    private static void postToMods(List<ModContainer> mods, Event event) {
        for (ModContainer mod : mods) {
            mod.getEventBus().post(event);
        }
        if (event instanceof ParallelDispatchEvent dispatch) {
            dispatch.runEnqueuedWork();
        }
    }

    /** Builds the mod's bus, constructs its @Mod class and registers its @EventBusSubscriber classes. */
    private static ModContainer constructMod(URL toml) throws Exception {
        String modId;
        try (InputStream in = toml.openStream()) {
            // Takes only the first modId in the file with a regex; NeoForge parses the TOML and
            // loads every mod entry it lists.
            Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IllegalStateException("No modId in " + toml);
            }
            modId = matcher.group(1);
        }
        LOGGER.info("Loading mod {} from {}", modId, toml);
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().add(container);

        List<Class<?>> classes = modClasses(toml);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                Constructor<?> constructor = type.getConstructors()[0];
                Object[] args = Arrays.stream(constructor.getParameterTypes())
                        .map(param -> param == IEventBus.class ? modBus : param == ModContainer.class ? container : Dist.CLIENT)
                        .toArray();
                constructor.newInstance(args);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        return container;
    }

    /** The classes beside the mod's descriptor, in its folder or jar. */
    private static List<Class<?>> modClasses(URL toml) throws IOException, ClassNotFoundException {
        // Loads each class file, uninitialised, to read its annotations, where NeoForge scans the
        // bytecode for them without loading any class.
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(entry -> entry.getName()).filter(name -> name.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = new File(toml.getPath()).toPath().getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.map(path -> root.relativize(path).toString().replace(File.separatorChar, '/'))
                        .filter(name -> name.endsWith(".class")).forEach(names::add);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith("module-info.class")) {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Main.class.getClassLoader()));
            }
        }
        return classes;
    }
}
