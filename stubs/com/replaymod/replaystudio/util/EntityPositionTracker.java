// Stand-in for ReplayMod's entity position tracker: each entity's recorded positions, linearly
// interpolated between its first and its last; null outside them or for an unknown entity.
package com.replaymod.replaystudio.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.replaymod.replaystudio.replay.ReplayFile;

import java.util.HashMap;
import java.util.Map;

public final class EntityPositionTracker {
    private final Map<Integer, JsonArray> positions = new HashMap<>();

    /**
     * Positions are read at construction in this stub, unlike ReplayMod's tracker, which answers
     * only after its load call has run.
     */
    public EntityPositionTracker(ReplayFile replayFile) {
        for (JsonElement entity : replayFile.getEntities()) {
            positions.put(ReplayFile.id(entity), entity.getAsJsonObject().getAsJsonArray("positions"));
        }
    }

    public Location getEntityPositionAtTimestamp(int entityId, long timestamp) {
        JsonArray points = positions.get(entityId);
        if (points == null) return null;
        for (int i = 0; i < points.size(); i++) {
            JsonArray point = points.get(i).getAsJsonArray();
            long time = point.get(0).getAsLong();
            if (timestamp > time) continue;
            if (timestamp == time) return at(point, point, 0);
            if (i == 0) return null;
            JsonArray before = points.get(i - 1).getAsJsonArray();
            long start = before.get(0).getAsLong();
            return at(before, point, (double) (timestamp - start) / (time - start));
        }
        return null;
    }

    private static Location at(JsonArray from, JsonArray to, double progress) {
        double[] xyz = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            double a = from.get(axis + 1).getAsDouble();
            xyz[axis] = a + (to.get(axis + 1).getAsDouble() - a) * progress;
        }
        return new Location(xyz[0], xyz[1], xyz[2]);
    }
}
