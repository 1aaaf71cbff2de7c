// Stand-in for ReplayMod's replay overlay: the top panel that add-ons put buttons on.
package com.replaymod.replay.gui.overlay;

import com.replaymod.lib.de.johni0702.minecraft.gui.container.GuiPanel;

public final class GuiReplayOverlay {
    public final GuiPanel topPanel = new GuiPanel();
}
