// Stand-in for ReplayMod's location: a point of a tracked entity.
package com.replaymod.replaystudio.util;

public final class Location {
    private final double x, y, z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }
}
