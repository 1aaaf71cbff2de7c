// Stand-in for ReplayMod's replay handler: one open replay with its level, camera, sender and overlay.
package com.replaymod.replay;

import com.replaymod.replay.camera.CameraEntity;
import com.replaymod.replay.gui.overlay.GuiReplayOverlay;
import com.replaymod.replaystudio.replay.ReplayFile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ReplayHandler {
    private final ReplayFile replayFile;
    private final CameraEntity cameraEntity = new CameraEntity();
    private final GuiReplayOverlay overlay = new GuiReplayOverlay();
    private final ReplaySender replaySender;

    public ReplayHandler(ReplayFile replayFile) {
        this.replayFile = replayFile;
        ClientLevel level = new ClientLevel();
        level.players().add(cameraEntity);
        replaySender = new ReplaySender(replayFile, level);
        Minecraft.getInstance().level = level;
    }

    public ReplayFile getReplayFile() { return replayFile; }

    public ReplaySender getReplaySender() { return replaySender; }

    public CameraEntity getCameraEntity() { return cameraEntity; }

    public GuiReplayOverlay getOverlay() { return overlay; }

    public int getReplayDuration() { return replayFile.getDuration(); }

    /** The view here is always the replay camera's: there is no recorded player's view to leave. */
    public void spectateCamera() {}

    public void endReplay() { Minecraft.getInstance().level = null; }
}
