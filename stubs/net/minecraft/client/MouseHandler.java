// Stand-in for the game's mouse: a position, grabbed while no screen is open.
package net.minecraft.client;

public final class MouseHandler {
    private double x;
    private double y;

    public boolean isMouseGrabbed() { return Minecraft.getInstance().screen == null; }

    public double xpos() { return x; }

    public double ypos() { return y; }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
