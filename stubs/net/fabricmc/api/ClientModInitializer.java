// Stand-in for Fabric Loader's client entrypoint type: the stand-in client calls each one found in a fabric.mod.json.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
