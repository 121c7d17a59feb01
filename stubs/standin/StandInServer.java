// Stand-in for a NeoForge dedicated server with its Mixin service (the game and its loader can't be had here).
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renrezo.advancementsmanager.AdvancementsManager;

import java.io.*;
import java.lang.instrument.ClassFileTransformer;
import java.nio.file.*;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.neoforged.fml.ModContainer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;

public final class StandInServer extends MixinServiceAbstract
        implements IClassBytecodeProvider, IGlobalPropertyService {
    private static final ClassLoader LOADER = StandInServer.class.getClassLoader();
    private static final Pattern ADVANCEMENT_FILE = Pattern.compile("[^/]+/data/([^/]+)/advancement/(.+)\\.json");
    private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();
    private static IMixinTransformer transformer;

    private record Key(String name) implements IPropertyKey {
    }

    public static void main(String[] args) throws IOException {
        Set<String> loaded = new TreeSet<>();
        start(Path.of(args[0])).forEach((id, definition) -> loaded.add(id + " " + definition));
        System.out.println(loaded.size() + " advancements loaded");
        loaded.forEach(System.out::println);
    }

    public static Map<ResourceLocation, JsonElement> start(Path folder) throws IOException {
        if (transformer == null) {
            MixinBootstrap.init();
            Config mods = new TomlParser().parse(LOADER.getResource("META-INF/neoforge.mods.toml"));
            for (Config mixin : mods.<List<Config>>get("mixins")) {
                Mixins.addConfiguration(mixin.get("config"));
            }
            transformer = ((StandInServer) MixinService.getService())
                    .getInternal(IMixinTransformerFactory.class).createTransformer();
            ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
                public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                        byte[] bytes) {
                    String className = name.replace('/', '.');
                    return loader == LOADER ? transformer.transformClassBytes(className, className, bytes) : null;
                }
            });
        }

        Path config = Files.createDirectories(folder.resolve("config"));
        new AdvancementsManager(new ModContainer(AdvancementsManager.MOD_ID, config));

        Map<ResourceLocation, JsonElement> definitions = new HashMap<>();
        // Only unpacked datapack folders in the world are read, whereas a real server also reads
        // zipped packs and the game's and mods' own advancements.
        Path datapacks = Files.createDirectories(folder.resolve("world/datapacks"));
        try (Stream<Path> files = Files.walk(datapacks)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Matcher matcher = ADVANCEMENT_FILE.matcher(datapacks.relativize(file).toString());
                if (matcher.matches()) {
                    definitions.put(ResourceLocation.fromNamespaceAndPath(matcher.group(1), matcher.group(2)),
                            JsonParser.parseString(Files.readString(file)));
                }
            }
        }
        ServerAdvancementManager manager = new ServerAdvancementManager();
        // Here apply only copies the map unparsed, whereas the game's manager builds the
        // advancement tree and drops entries whose parent is missing.
        manager.apply(definitions, null, null);
        return manager.advancements;
    }

    public String getName() {
        return "StandIn";
    }

    public boolean isValid() {
        return true;
    }

    public MixinEnvironment.Phase getInitialPhase() {
        return MixinEnvironment.Phase.DEFAULT;
    }

    public IClassProvider getClassProvider() {
        return null;
    }

    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    public IClassTracker getClassTracker() {
        return null;
    }

    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    public InputStream getResourceAsStream(String name) {
        return LOADER.getResourceAsStream(name);
    }

    public ClassNode getClassNode(String name) throws IOException {
        return getClassNode(name, true, 0);
    }

    public ClassNode getClassNode(String name, boolean runTransformers) throws IOException {
        return getClassNode(name, runTransformers, 0);
    }

    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws IOException {
        try (InputStream bytes = getResourceAsStream(name.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, readerFlags);
            return node;
        }
    }

    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    public <T> T getProperty(IPropertyKey key) {
        return getProperty(key, null);
    }

    public void setProperty(IPropertyKey key, Object value) {
        PROPERTIES.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) PROPERTIES.getOrDefault(key, defaultValue);
    }

    public String getPropertyString(IPropertyKey key, String defaultValue) {
        return Objects.toString(PROPERTIES.get(key), defaultValue);
    }
}
