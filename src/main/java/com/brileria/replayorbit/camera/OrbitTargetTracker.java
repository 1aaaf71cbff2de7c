/*
 * Keeps the chosen orbit target as a UUID and/or name and turns it into a live entity from the
 * client level's player list. resolve() returns the cached entity while it stays present and
 * matching; otherwise it rescans at most every half second. A name-only selection gets its UUID
 * pinned on the first successful scan, and matching goes by UUID from then on.
 * selectRecordedLocalPlayer() reads replay metadata once per replay handler and picks the recorded
 * player, skipping the replay camera.
 */
package com.brileria.replayorbit.camera;

import com.replaymod.replay.ReplayHandler;
import com.replaymod.replay.camera.CameraEntity;
import com.replaymod.replaystudio.replay.ReplayMetaData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Resolves the selected player by UUID primarily and by case-insensitive name as a fallback.
 */
public final class OrbitTargetTracker {
  private UUID targetUuid;
  private String targetName;
  private Entity cached;
  private long nextResolveNanos;
  private ReplayHandler preparedReplay;
  private int recordedSelfEntityId = Integer.MIN_VALUE;
  private String recordedPrimaryName;

  /**
   * Resetting nextResolveNanos lets the next resolve() scan at once if the cached entity stops
   * being valid.
   */
  public void select(Entity entity) {
    targetUuid = entity.getUUID();
    targetName = entity.getName().getString();
    cached = entity;
    nextResolveNanos = 0L;
  }

  /**
   * The UUID is dropped so matches() falls back to a case-insensitive name test; for example,
   * "steve" matches a player named Steve.
   */
  public void selectByName(String name) {
    targetName = name;
    targetUuid = null;
    cached = null;
    nextResolveNanos = 0L;
  }

  public void clear() {
    targetUuid = null;
    targetName = null;
    cached = null;
  }

  public Optional<UUID> uuid() {
    return Optional.ofNullable(targetUuid);
  }

  public String displayName() {
    return targetName == null ? "None" : targetName;
  }

  public boolean isSelected() {
    return targetUuid != null || targetName != null;
  }

  /**
   * Returns null both when no player matches and while the throttle window is running, so callers
   * cannot tell a missing target from a skipped scan.
   */
  public Entity resolve(Minecraft minecraft) {
    if (minecraft.level == null || !isSelected()) {
      return null;
    }
    if (cached != null && !cached.isRemoved() && matches(cached)) {
      return cached;
    }
    long now = System.nanoTime();
    if (now < nextResolveNanos) {
      return null;
    }
    // 500_000_000 ns is 0.5 s. The deadline is set before scanning, so a failed scan also waits.
    nextResolveNanos = now + 500_000_000L;

    for (AbstractClientPlayer player : minecraft.level.players()) {
      if (!player.isRemoved() && matches(player)) {
        cached = player;
        if (targetUuid == null) {
          targetUuid = player.getUUID();
        }
        return player;
      }
    }
    cached = null;
    return null;
  }

  /**
   * Selects the player recorded in the replay metadata, falling back to the first other player
   * that is not the replay camera.
   */
  public boolean selectRecordedLocalPlayer(Minecraft minecraft, ReplayHandler replay) {
    if (replay == null || minecraft.level == null) {
      return false;
    }
    // Handlers are compared by reference, so metadata is read again only when a different handler
    // instance arrives.
    if (preparedReplay != replay) {
      prepareRecordedPlayer(replay);
    }

    CameraEntity skipped = replay.getCameraEntity();
    AbstractClientPlayer named = null;
    AbstractClientPlayer fallback = null;
    for (AbstractClientPlayer player : minecraft.level.players()) {
      if (player == skipped || player.isRemoved()) {
        continue;
      }
      // All three rules are checked in a single pass. The recorded id wins wherever it stands in
      // the list; the recorded name comes next, then the first other player.
      if (player.getId() == recordedSelfEntityId) {
        select(player);
        return true;
      }
      if (named == null && recordedPrimaryName != null && recordedPrimaryName.equalsIgnoreCase(player.getName().getString())) {
        named = player;
      }
      if (fallback == null) {
        fallback = player;
      }
    }
    // Suppose the list holds the camera, then A, then B, where B matches the recorded name and
    // neither has the recorded id. In that case named is B, and B is selected rather than A.
    if (named != null) {
      fallback = named;
    }
    if (fallback != null) {
      select(fallback);
      return true;
    }
    return false;
  }

  private void prepareRecordedPlayer(ReplayHandler replay) {
    preparedReplay = replay;
    // These are reset first so values from the previous replay cannot carry over if reading the
    // metadata fails.
    recordedSelfEntityId = Integer.MIN_VALUE;
    recordedPrimaryName = null;
    try {
      ReplayMetaData metaData = replay.getReplayFile().getMetaData();
      recordedSelfEntityId = metaData.getSelfId();
      String[] players = metaData.getPlayers();
      if (players != null && players.length > 0) {
        recordedPrimaryName = players[0];
      }
    } catch (Exception ignored) {
      // Metadata is optional; the player-list fallback still applies.
    }
  }

  /**
   * A set UUID takes precedence; the name is compared only when no UUID is known.
   */
  private boolean matches(Entity entity) {
    return targetUuid != null
        ? targetUuid.equals(entity.getUUID())
        : targetName != null && targetName.equalsIgnoreCase(entity.getName().getString());
  }
}
