/*
 * Checks how OrbitTargetTracker picks the recorded player from replay metadata, and how a
 * remembered UUID outranks a matching name when resolving.
 */
package com.brileria.replayorbit.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.replaymod.replay.ReplayHandler;
import com.replaymod.replaystudio.replay.ReplayFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrbitTargetTrackerTest {
  @TempDir
  Path dir;
  private Minecraft minecraft;

  /** The level holds the replay camera, then Steve, then Alex. */
  private ReplayHandler replay(String metadata) throws Exception {
    // Minecraft has to exist before the handler, because the handler's constructor stores its
    // level through Minecraft.getInstance().
    minecraft = new Minecraft(dir.toFile());
    Path file = Files.writeString(dir.resolve("replay.json"), "{\"duration\": 1000, " + metadata + " \"entities\": ["
        + "{\"id\": 2, \"name\": \"Steve\", \"positions\": [[0, 0, 64, 0]]}, {\"id\": 1, \"name\": \"Alex\", \"positions\": [[0, 5, 64, 0]]}]}");
    return new ReplayHandler(new ReplayFile(file));
  }

  private String chosen(String metadata) throws Exception {
    ReplayHandler handler = replay(metadata);
    OrbitTargetTracker tracker = new OrbitTargetTracker();
    assertTrue(tracker.selectRecordedLocalPlayer(minecraft, handler));
    return tracker.displayName();
  }

  @Test
  void theRecordedIdWinsThenTheRecordedNameThenTheFirstOtherPlayerButNeverTheCamera() throws Exception {
    // selfId 1 beats the listed name Steve, and a lowercase listed name still finds Alex. With no
    // metadata, the first player after the camera, Steve, is taken.
    assertEquals("Alex", chosen("\"selfId\": 1, \"players\": [\"Steve\"],"));
    assertEquals("Alex", chosen("\"players\": [\"alex\"],"));
    assertEquals("Steve", chosen(""));
  }

  @Test
  void aKnownUuidCountsBeforeTheName() throws Exception {
    replay("");
    // Index 2 is Alex, after the camera and Steve.
    AbstractClientPlayer alex = minecraft.level.players().get(2);
    OrbitTargetTracker tracker = new OrbitTargetTracker();
    tracker.select(alex);
    alex.setRemoved(true);
    minecraft.level.players().add(0, new AbstractClientPlayer(3, "Alex") {
      @Override
      public UUID getUUID() { return new UUID(0, 3); }
    });
    // A new Alex with another UUID, inserted first, is not taken while the old UUID is remembered.
    // selectByName in capitals then finds it by name, as id 3.
    assertNull(tracker.resolve(minecraft));
    tracker.selectByName("ALEX");
    assertEquals(3, tracker.resolve(minecraft).getId());
  }
}
