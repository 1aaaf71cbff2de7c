/*
 * Provides stateless orbit geometry: the angle over time, the camera position on the circle, the
 * rotation that looks at the target, angle wrapping, and a smoothing factor that does not depend
 * on frame rate, plus two mutable holders that the controller reuses.
 */
package com.brileria.replayorbit.camera;

public final class OrbitCameraMath {
    private OrbitCameraMath() {}

    public static double radius(double diameter) { return diameter / 2; }

    /**
     * Multiplies by 360/60, so 1 rev/min gives 6° per second.
     */
    public static double degreesPerSecond(double revPerMinute) { return revPerMinute * 6; }

    public static double angleAt(double startDegrees, double elapsedSeconds, double revPerMinute) {
        return normalizeDegrees(startDegrees + elapsedSeconds * degreesPerSecond(revPerMinute));
    }

    /**
     * Java's % keeps the sign, so -30 stays -30 and becomes 330. Results lie in [0, 360).
     */
    public static double normalizeDegrees(double value) {
        double normalized = value % 360;
        return normalized < 0 ? normalized + 360 : normalized;
    }

    /**
     * An angle of 0 puts the camera on the +X side of the target and 90 on the +Z side.
     */
    public static void orbitPosition(double playerX, double playerY, double playerZ, double diameter, double height, double angleDegrees, MutableVec3 out) {
        double radians = Math.toRadians(angleDegrees);
        double radius = radius(diameter);
        out.set(playerX + Math.cos(radians) * radius, playerY + height, playerZ + Math.sin(radians) * radius);
    }

    public static Rotation lookAt(MutableVec3 camera, double targetX, double targetY, double targetZ, Rotation out) {
        double dx = targetX - camera.x;
        double dy = targetY - camera.y;
        double dz = targetZ - camera.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The atan2 angle is measured from +X; subtracting 90 gives Minecraft yaw, where 0 faces
        // +Z. A target straight along +Z gives atan2 90, so the yaw is 0.
        out.yaw = wrapDegrees(Math.toDegrees(Math.atan2(dz, dx)) - 90);
        // Pitch is negative when the target is above, as Minecraft looks up at negative pitch.
        out.pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        return out;
    }

    /**
     * Maps any angle into [-180, 180).
     */
    public static float wrapDegrees(double angle) {
        double wrapped = angle % 360;
        if (wrapped >= 180) wrapped -= 360;
        if (wrapped < -180) wrapped += 360;
        return (float) wrapped;
    }

    /**
     * Takes the shorter way round. From 170 to -170 the difference of -340 wraps to 20, so yaw
     * moves by 20 times alpha.
     */
    public static float interpolateAngle(float from, float to, double alpha) { return from + wrapDegrees(to - from) * (float) alpha; }

    /**
     * Zero or a negative percent means no smoothing. Otherwise the time constant grows from 0.015
     * s. At 50% it is 0.39 s, which gives an alpha of about 0.042 for a 1/60 s frame.
     */
    public static double smoothingAlpha(int percent, double deltaSeconds) {
        if (percent <= 0) return 1;
        double timeConstant = 0.015 + (percent / 100.0) * 0.75;
        return 1 - Math.exp(-Math.max(0, deltaSeconds) / timeConstant);
    }

    public static final class MutableVec3 {
        public double x, y, z;

        public MutableVec3 set(double x, double y, double z) { this.x = x; this.y = y; this.z = z; return this; }

        public MutableVec3 set(MutableVec3 other) { return set(other.x, other.y, other.z); }

        public void lerp(MutableVec3 target, double alpha) {
            x += (target.x - x) * alpha;
            y += (target.y - y) * alpha;
            z += (target.z - z) * alpha;
        }
    }

    public static final class Rotation {
        public float yaw, pitch;
    }
}
