// Stand-in for ReplayMod's simple-pathing module: the open replay's timeline and pathing GUI.
package com.replaymod.simplepathing;

import com.replaymod.replay.ReplayHandler;
import com.replaymod.simplepathing.gui.GuiPathing;

public final class ReplayModSimplePathing {
    public static ReplayModSimplePathing instance;
    private SPTimeline currentTimeline;
    private GuiPathing guiPathing;

    public SPTimeline getCurrentTimeline() { return currentTimeline; }

    public GuiPathing getGuiPathing() { return guiPathing; }

    /** A replay that opens gets a new, empty timeline; null closes it. */
    public void setReplay(ReplayHandler replayHandler) {
        currentTimeline = replayHandler == null ? null : new SPTimeline();
        guiPathing = replayHandler == null ? null : new GuiPathing(currentTimeline, replayHandler.getReplayFile());
    }
}
