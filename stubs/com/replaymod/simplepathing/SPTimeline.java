// Stand-in for ReplayMod's simple-pathing timeline: position and time keyframes kept by timeline
// time, and the entity tracker once it is loaded.
package com.replaymod.simplepathing;

import com.replaymod.replaystudio.util.EntityPositionTracker;

import java.util.NavigableMap;
import java.util.TreeMap;

public final class SPTimeline {
    private final NavigableMap<Long, double[]> positionKeyframes = new TreeMap<>();
    private final NavigableMap<Long, Integer> timeKeyframes = new TreeMap<>();
    private EntityPositionTracker entityTracker;

    public boolean isPositionKeyframe(long time) { return positionKeyframes.containsKey(time); }

    public boolean isTimeKeyframe(long time) { return timeKeyframes.containsKey(time); }

    public void addPositionKeyframe(long time, double x, double y, double z, float yaw, float pitch, float roll, int spectated) {
        positionKeyframes.put(time, new double[] {x, y, z, yaw, pitch, roll});
    }

    public void addTimeKeyframe(long time, int replayTime) { timeKeyframes.put(time, replayTime); }

    /** Each value is x, y, z, yaw, pitch and roll. */
    public NavigableMap<Long, double[]> getPositionKeyframes() { return positionKeyframes; }

    public NavigableMap<Long, Integer> getTimeKeyframes() { return timeKeyframes; }

    public EntityPositionTracker getEntityTracker() { return entityTracker; }

    public void setEntityTracker(EntityPositionTracker entityTracker) { this.entityTracker = entityTracker; }
}
