// Stand-in for ReplayMod's GUI panel: the buttons added to it, in order; layout data is not used here.
package com.replaymod.lib.de.johni0702.minecraft.gui.container;

import com.replaymod.lib.de.johni0702.minecraft.gui.element.GuiButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuiPanel {
    private final List<GuiButton> children = new ArrayList<>();

    public GuiPanel addElements(Object layoutData, GuiButton... elements) {
        children.addAll(Arrays.asList(elements));
        return this;
    }

    public List<GuiButton> getChildren() { return children; }
}
