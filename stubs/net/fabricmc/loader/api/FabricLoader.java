// Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path, plus a
// "replaymod" container for the ReplayMod stand-in, whose version the system property
// replaymod.version may set for a run.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    add(new ModContainer(json.get("id").getAsString(), json.get("version").getAsString(), json.getAsJsonObject("entrypoints")));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        add(new ModContainer("replaymod", System.getProperty("replaymod.version", "26.2-2.6.23"), null));
    }

    /**
     * A repeated mod id quietly replaces the earlier mod in this stub, where Fabric Loader stops
     * with an error.
     */
    private void add(ModContainer mod) { mods.put(mod.getMetadata().getId(), mod); }

    public static FabricLoader getInstance() { return INSTANCE; }

    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    public Collection<ModContainer> getAllMods() { return mods.values(); }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            if (!mod.entrypoints.has(key)) continue;
            // Each entry is taken only as a plain class name with a no-argument constructor, while
            // Fabric Loader also accepts object entries with an adapter and Class::member
            // references, which fail here.
            for (JsonElement name : mod.entrypoints.getAsJsonArray(key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not create entrypoint " + name, exception);
                }
            }
        }
        return entrypoints;
    }
}
