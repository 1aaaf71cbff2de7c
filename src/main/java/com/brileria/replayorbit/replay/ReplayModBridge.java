/*
 * Checks whether a supported ReplayMod build is loaded through Fabric and gives access to its
 * active replay handler.
 */
package com.brileria.replayorbit.replay;

import com.brileria.replayorbit.ReplayOrbitCameraClient;
import com.brileria.replayorbit.camera.OrbitCameraController;
import com.replaymod.replay.ReplayHandler;
import com.replaymod.replay.ReplayModReplay;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class ReplayModBridge {
    private ReplayModBridge() {
    }

    public static boolean isSupported() {
        return FabricLoader.getInstance()
                .getModContainer("replaymod")
                .map(ReplayModBridge::hasSupportedVersion)
                .orElse(false);
    }

    public static ReplayHandler currentHandler() {
        // Gives null when the mod check fails or when ReplayMod's replay instance is not set.
        return isSupported() && ReplayModReplay.instance != null
                ? ReplayModReplay.instance.getReplayHandler()
                : null;
    }

    public static void initialise(OrbitCameraController controller) {
        // An unsupported or missing ReplayMod only produces a warning here.
        if (!isSupported()) {
            ReplayOrbitCameraClient.LOGGER.warn(
                    "Replay Orbit Camera is disabled: ReplayMod 26.2 is required."
            );
        }
    }

    private static boolean hasSupportedVersion(ModContainer container) {
        String version = container.getMetadata().getVersion().getFriendlyString();
        // Only versions whose friendly string begins with this prefix are accepted, so other
        // builds count as unsupported.
        return version.startsWith("26.2-");
    }
}
