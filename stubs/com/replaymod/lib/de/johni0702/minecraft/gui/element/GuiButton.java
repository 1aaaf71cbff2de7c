// Stand-in for ReplayMod's GUI button: a translated label and what a click does.
package com.replaymod.lib.de.johni0702.minecraft.gui.element;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class GuiButton {
    private Component label = Component.empty();
    private Consumer<GuiButton> onClick = button -> {};
    private int width, height;

    public GuiButton setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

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
