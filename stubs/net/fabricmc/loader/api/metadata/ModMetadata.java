// Stand-in for Fabric Loader's mod metadata: the id and version of a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public final class ModMetadata {
    private final String id;
    private final String version;

    public ModMetadata(String id, String version) {
        this.id = id;
        this.version = version;
    }

    public String getId() { return id; }

    public Version getVersion() { return () -> version; }
}
