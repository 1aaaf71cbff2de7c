/*
 * Loads and saves OrbitCameraSettings as pretty-printed JSON in the game's config directory.
 * load() falls back to defaults when the file is missing, empty or unparsable, and both load and
 * save clamp the settings.
 */
package com.brileria.replayorbit.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brileria.replayorbit.ReplayOrbitCameraClient;
import com.brileria.replayorbit.camera.OrbitCameraSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** JSON settings store; malformed files are ignored and replaced by defaults on a later save. */
public final class ReplayOrbitConfig {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  /**
   * Resolved when the class is initialised, so the Minecraft instance must exist before load() or
   * save() is first called.
   */
  private static final Path PATH = Minecraft.getInstance()
      .gameDirectory
      .toPath()
      .resolve("config")
      .resolve("replay_orbit_camera.json");

  private ReplayOrbitConfig() {}

  public static OrbitCameraSettings load() {
    try {
      if (Files.isRegularFile(PATH)) {
        OrbitCameraSettings settings = GSON.fromJson(Files.readString(PATH), OrbitCameraSettings.class);
        // Gson returns null for an empty file, and this check turns that into defaults instead of
        // a null result.
        if (settings != null) {
          settings.clamp();
          return settings;
        }
      }
    } catch (Exception exception) {
      ReplayOrbitCameraClient.LOGGER.warn("Ignoring malformed replay_orbit_camera.json: {}",
          exception.getMessage());
    }
    return new OrbitCameraSettings();
  }

  public static void save(OrbitCameraSettings settings) {
    // Clamps the caller's object in place, so the live settings change too, not only the written
    // copy.
    settings.clamp();
    try {
      Files.createDirectories(PATH.getParent());
      Files.writeString(PATH, GSON.toJson(settings) + System.lineSeparator(), StandardCharsets.UTF_8);
    } catch (IOException exception) {
      ReplayOrbitCameraClient.LOGGER.warn("Could not save orbit-camera settings", exception);
    }
  }
}
