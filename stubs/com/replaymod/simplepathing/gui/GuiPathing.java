// Stand-in for ReplayMod's pathing GUI: loads the timeline's entity tracker from the open replay's file.
package com.replaymod.simplepathing.gui;

import com.replaymod.replaystudio.replay.ReplayFile;
import com.replaymod.replaystudio.util.EntityPositionTracker;
import com.replaymod.simplepathing.SPTimeline;

public final class GuiPathing {
    private final SPTimeline timeline;
    private final ReplayFile replayFile;

    public GuiPathing(SPTimeline timeline, ReplayFile replayFile) {
        this.timeline = timeline;
        this.replayFile = replayFile;
    }

    /**
     * Loads at once, so it returns true: the tracker is ready and the caller goes on itself; the
     * callback is for a load that finishes later, which does not happen here.
     */
    public boolean loadEntityTracker(Runnable thenRun) {
        if (timeline.getEntityTracker() == null) timeline.setEntityTracker(new EntityPositionTracker(replayFile));
        return true;
    }
}
