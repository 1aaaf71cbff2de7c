// Stand-in for Fabric Loader's mod container: one loaded mod, its metadata and its entrypoint class names.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class ModContainer {
    private final ModMetadata metadata;
    final JsonObject entrypoints;

    ModContainer(String id, String version, JsonObject entrypoints) {
        this.metadata = new ModMetadata(id, version);
        this.entrypoints = entrypoints == null ? new JsonObject() : entrypoints;
    }

    public ModMetadata getMetadata() { return metadata; }
}
