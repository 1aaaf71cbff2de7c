// Stand-in for ReplayMod's GUI button: a translated label and what a click does; nothing is drawn, so
// its size is not kept.
package com.replaymod.lib.de.johni0702.minecraft.gui.element;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class GuiButton {
    private Component label = Component.empty();
    private Consumer<GuiButton> onClick = button -> {};
    public GuiButton setSize(int width, int height) { return this; }

    public GuiButton setI18nLabel(String key, Object... args) {
        label = Component.translatable(key, args);
        return this;
    }

    public GuiButton onClick(Consumer<GuiButton> onClick) {
        this.onClick = onClick;
        return this;
    }

    public String getLabel() { return label.getString(); }

    public void click() { onClick.accept(this); }
}
