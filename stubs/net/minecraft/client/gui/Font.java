// Stand-in for the game's font: nothing is drawn here, so it has nothing to measure.
package net.minecraft.client.gui;

public final class Font {
}
