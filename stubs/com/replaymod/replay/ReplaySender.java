// Stand-in for ReplayMod's replay sender: plays the replay at 50 ms a tick unless paused; recorded
// players enter the level at their first position, move between positions and leave after their last.
package com.replaymod.replay;

import com.google.gson.JsonElement;
import com.replaymod.replaystudio.replay.ReplayFile;
import com.replaymod.replaystudio.util.EntityPositionTracker;
import com.replaymod.replaystudio.util.Location;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;

public final class ReplaySender {
    private final ClientLevel level;
    private final int duration;
    private final EntityPositionTracker tracker;
    private final List<AbstractClientPlayer> recorded = new ArrayList<>();
    private int time;
    private boolean paused;

    ReplaySender(ReplayFile replayFile, ClientLevel level) {
        this.level = level;
        this.duration = replayFile.getDuration();
        this.tracker = new EntityPositionTracker(replayFile);
        for (JsonElement entity : replayFile.getEntities()) recorded.add(new AbstractClientPlayer(ReplayFile.id(entity), ReplayFile.name(entity)));
        jumpTo(0);
    }

    public int currentTimeStamp() { return time; }

    public boolean paused() { return paused; }

    public void setPaused(boolean paused) { this.paused = paused; }

    public void tick() {
        if (paused || time >= duration) return;
        // Always 50 ms a tick in this stub, whereas ReplayMod scales the step by the replay speed.
        time = Math.min(duration, time + 50);
        update(false);
    }

    public void jumpTo(int millis) {
        time = Math.max(0, Math.min(duration, millis));
        update(true);
    }

    /**
     * Players come and go only by the position tracker in this stub, so nothing else recorded
     * reaches the level, unlike ReplayMod, which replays the recorded packets into it.
     */
    private void update(boolean jump) {
        for (AbstractClientPlayer player : recorded) {
            Location at = tracker.getEntityPositionAtTimestamp(player.getId(), time);
            boolean present = level.players().contains(player);
            if (at == null) {
                player.setRemoved(true);
                level.players().remove(player);
                continue;
            }
            if (present && !jump) player.setOldPos();
            player.setPos(at.getX(), at.getY(), at.getZ());
            if (!present || jump) player.setOldPos();
            if (!present) {
                player.setRemoved(false);
                level.players().add(player);
            }
        }
    }
}
