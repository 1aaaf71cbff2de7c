/*
 * Acts as a ReplayMod camera controller that moves the replay camera in a circle around a target
 * resolved by OrbitTargetTracker. start takes over the camera entity's controller slot and
 * remembers the previous occupant; stop gives the slot back, and ensureAttached takes it again if
 * something replaced it. Each update works out the orbit angle from replay time or accumulated
 * playback time. It places the camera at that angle and height, aims it at the target, smooths
 * position and rotation exponentially, and passes the result to the keyframe recorder. Other
 * methods derive settings from the current camera position or step the speed.
 */
package com.brileria.replayorbit.camera;

import static com.brileria.replayorbit.camera.OrbitCameraMath.angleAt;
import static com.brileria.replayorbit.camera.OrbitCameraMath.interpolateAngle;
import static com.brileria.replayorbit.camera.OrbitCameraMath.lookAt;
import static com.brileria.replayorbit.camera.OrbitCameraMath.normalizeDegrees;
import static com.brileria.replayorbit.camera.OrbitCameraMath.orbitPosition;
import static com.brileria.replayorbit.camera.OrbitCameraMath.smoothingAlpha;
import static com.brileria.replayorbit.camera.OrbitCameraSettings.clamp;

import com.brileria.replayorbit.ReplayOrbitCameraClient;
import com.brileria.replayorbit.camera.OrbitCameraMath.MutableVec3;
import com.brileria.replayorbit.camera.OrbitCameraMath.Rotation;
import com.brileria.replayorbit.replay.ReplayKeyframeRecorder;
import com.replaymod.replay.ReplayHandler;
import com.replaymod.replay.camera.CameraController;
import com.replaymod.replay.camera.CameraEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class OrbitCameraController implements CameraController {
    private final Minecraft minecraft = Minecraft.getInstance();
    private final OrbitCameraSettings settings;
    private final OrbitTargetTracker targetTracker = new OrbitTargetTracker();
    private final ReplayKeyframeRecorder keyframeRecorder = new ReplayKeyframeRecorder();
    /**
     * These three objects are reused on every frame and overwritten in place by the math helpers.
     */
    private final MutableVec3 desiredPosition = new MutableVec3();
    private final MutableVec3 smoothedPosition = new MutableVec3();
    private final Rotation desiredRotation = new Rotation();
    private CameraEntity camera;
    /**
     * Restored by stop. It is only replaced when the camera's controller is not already this one.
     */
    private CameraController previousController;
    private boolean active, targetUnavailable, initialized;
    /**
     * orbitStartMillis is the replay timestamp at start and the zero point for REPLAY_TIME.
     * lastReplayMillis detects seeks between frames.
     */
    private int orbitStartMillis, lastReplayMillis;
    /**
     * Wall-clock time of the last completed frame, used for smoothing deltas.
     */
    private long lastNanos;
    /**
     * Grows only in PLAYBACK_TIME mode while the replay is not paused, so pausing freezes the
     * angle.
     */
    private double playbackSeconds;
    private float smoothedYaw, smoothedPitch;
    /**
     * False until a baseline mouse position has been stored for this grab.
     */
    private boolean observedMouse;
    private double lastMouseX, lastMouseY;

    public OrbitCameraController(OrbitCameraSettings settings) { this.settings = settings; }

    public OrbitTargetTracker targets() { return targetTracker; }

    public boolean isActive() { return active; }

    public boolean isTargetUnavailable() { return targetUnavailable; }

    /**
     * True only while active, with this handler's camera entity being the one held and its
     * controller set to this.
     */
    public boolean isAttachedTo(ReplayHandler replayHandler) { return active && replayHandler != null && camera == replayHandler.getCameraEntity() && camera != null && camera.getCameraController() == this; }

    /**
     * A user start records keyframes, while a resume after export passes false so keyframes are
     * not generated again.
     */
    public boolean start(ReplayHandler replayHandler) { return start(replayHandler, true); }

    public boolean resumeAfterVideoExport(ReplayHandler replayHandler) { return start(replayHandler, false); }

    /**
     * Returns false without changing any state when there is no handler or no target. It returns
     * false after spectating when the camera entity is missing.
     */
    private boolean start(ReplayHandler replayHandler, boolean generateKeyframes) {
        Entity target = replayHandler == null ? null : targetTracker.resolve(minecraft);
        if (target == null) return false;
        // Spectating comes first, so getCameraEntity returns the camera that will be driven.
        replayHandler.spectateCamera();
        camera = replayHandler.getCameraEntity();
        if (camera == null) return false;
        // A start while already attached keeps the saved predecessor, as ensureAttached does.
        if (camera.getCameraController() != this) previousController = camera.getCameraController();
        // Timing is reset so the first frame sits at startAngleDegrees. With initialized false,
        // that frame snaps into place instead of easing there.
        orbitStartMillis = replayHandler.getReplaySender().currentTimeStamp();
        lastReplayMillis = orbitStartMillis;
        lastNanos = System.nanoTime();
        playbackSeconds = 0;
        initialized = false;
        observedMouse = false;
        active = true;
        targetUnavailable = false;
        // The recorder is started before the controller is installed, so the first update can
        // capture into it.
        keyframeRecorder.begin(replayHandler, target.getId(), target.getEyeHeight(), orbitStartMillis, settings, generateKeyframes);
        camera.setCameraController(this);
        return true;
    }

    /**
     * Unlike start, this leaves the timing base and the recorder as they are. The orbit continues
     * its angle, and the next frame snaps because initialized is cleared.
     */
    public void ensureAttached(ReplayHandler replayHandler) {
        if (!active || replayHandler == null) return;
        CameraEntity replayCamera = replayHandler.getCameraEntity();
        if (replayCamera == null) return;
        camera = replayCamera;
        if (camera.getCameraController() != this) {
            previousController = camera.getCameraController();
            replayHandler.spectateCamera();
            camera.setCameraController(this);
            initialized = false;
        }
    }

    /**
     * The slot is handed back only if this controller still holds it, so another controller that
     * took over is left alone. Calling stop while inactive is harmless and resets the flags.
     */
    public void stop() {
        if (camera != null && camera.getCameraController() == this) camera.setCameraController(previousController);
        keyframeRecorder.stop();
        active = false;
        camera = null;
        previousController = null;
        initialized = false;
        targetUnavailable = false;
        observedMouse = false;
    }

    /**
     * The first call after the mouse becomes grabbed stores a baseline and returns false. Later
     * calls return true when either axis moved more than 0.1 since the previous call.
     */
    public boolean hasManualMouseInput() {
        if (!active || !minecraft.mouseHandler.isMouseGrabbed()) {
            observedMouse = false;
            return false;
        }
        double mouseX = minecraft.mouseHandler.xpos();
        double mouseY = minecraft.mouseHandler.ypos();
        if (!observedMouse) {
            observedMouse = true;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return false;
        }
        boolean moved = Math.abs(mouseX - lastMouseX) > 0.1 || Math.abs(mouseY - lastMouseY) > 0.1;
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        return moved;
    }

    /**
     * Diameter is twice the horizontal distance. For a camera 3 east and 4 south of the target,
     * the distance is 5, so the diameter is 10 and the start angle is atan2(4,3), about 53.13°.
     * That matches orbitPosition's cos/sin layout, so the orbit begins where the camera already
     * is, after clamping.
     */
    public void useCurrentCameraPosition(ReplayHandler replayHandler) {
        Entity target = targetTracker.resolve(minecraft);
        CameraEntity currentCamera = replayHandler == null ? null : replayHandler.getCameraEntity();
        if (target == null || currentCamera == null) return;
        double dx = currentCamera.getX() - target.getX();
        double dz = currentCamera.getZ() - target.getZ();
        settings.diameter = clamp(Math.sqrt(dx * dx + dz * dz) * 2, OrbitCameraSettings.MIN_DIAMETER, OrbitCameraSettings.MAX_DIAMETER);
        settings.height = clamp(currentCamera.getY() - target.getY(), OrbitCameraSettings.MIN_HEIGHT, OrbitCameraSettings.MAX_HEIGHT);
        settings.startAngleDegrees = normalizeDegrees(Math.toDegrees(Math.atan2(dz, dx)));
    }

    /**
     * Without a target or camera, the angle falls back to 0.
     */
    public void resetAngle(ReplayHandler replayHandler) {
        Entity target = targetTracker.resolve(minecraft);
        CameraEntity currentCamera = replayHandler == null ? null : replayHandler.getCameraEntity();
        if (target == null || currentCamera == null) settings.startAngleDegrees = 0;
        else settings.startAngleDegrees = normalizeDegrees(Math.toDegrees(Math.atan2(currentCamera.getZ() - target.getZ(), currentCamera.getX() - target.getX())));
    }

    /**
     * Called by ReplayMod for each frame while this controller is installed.
     */
    @Override
    public void update(float partialTicks) {
        if (!active || camera == null) return;
        ReplayHandler handler = ReplayOrbitCameraClient.replayHandler();
        // The controller stops itself once the replay closes.
        if (handler == null) { stop(); return; }
        Entity target = targetTracker.resolve(minecraft);
        // The camera is left where it was and lastNanos is not advanced, so the first frame after
        // the target returns sees a delta capped at 0.25.
        if (target == null) { targetUnavailable = true; return; }
        targetUnavailable = false;

        int replayMillis = handler.getReplaySender().currentTimeStamp();
        long now = System.nanoTime();
        // The delta is clamped to [0, 0.25] s, so a stall or a clock step cannot push the
        // smoothing too far in one frame.
        double deltaSeconds = Math.min(0.25, Math.max(0, (now - lastNanos) / 1_000_000_000.0));
        // A replay-time change of more than one second between frames counts as a seek and forces
        // a snap.
        boolean jumped = Math.abs(replayMillis - lastReplayMillis) > 1_000;
        if (settings.timingMode == OrbitCameraSettings.TimingMode.PLAYBACK_TIME && !handler.getReplaySender().paused()) playbackSeconds += deltaSeconds;
        // In REPLAY_TIME, seeking back rewinds the angle. For example, 30 s after start at 1
        // rev/min adds 180°.
        double elapsed = settings.timingMode == OrbitCameraSettings.TimingMode.REPLAY_TIME ? (replayMillis - orbitStartMillis) / 1_000.0 : playbackSeconds;
        double angle = angleAt(settings.startAngleDegrees, elapsed, settings.revPerMinute);
        double originX = target.getX(partialTicks), originY = target.getY(partialTicks), originZ = target.getZ(partialTicks);
        // In relative mode the camera height follows the target. Otherwise it uses a fixed world
        // Y, passed as an offset so that originY plus the offset equals cameraY.
        double cameraY = settings.heightMode == OrbitCameraSettings.HeightMode.RELATIVE_TO_PLAYER ? originY + settings.height : settings.fixedWorldY;
        orbitPosition(originX, originY, originZ, settings.diameter, cameraY - originY, angle, desiredPosition);
        // The aim point is three quarters of the target's eye height above its feet.
        lookAt(desiredPosition, originX, originY + target.getEyeHeight() * 0.75, originZ, desiredRotation);

        // Snapping on the first frame or after a seek avoids a long sweep across the world.
        if (!initialized || jumped) {
            smoothedPosition.set(desiredPosition);
            smoothedYaw = desiredRotation.yaw;
            smoothedPitch = desiredRotation.pitch;
            initialized = true;
        } else {
            // Yaw is interpolated the short way round through the ±180 seam, while pitch is
            // interpolated linearly.
            smoothedPosition.lerp(desiredPosition, smoothingAlpha(settings.positionSmoothingPercent, deltaSeconds));
            double rotationAlpha = smoothingAlpha(settings.rotationSmoothingPercent, deltaSeconds);
            smoothedYaw = interpolateAngle(smoothedYaw, desiredRotation.yaw, rotationAlpha);
            smoothedPitch += (desiredRotation.pitch - smoothedPitch) * (float) rotationAlpha;
        }
        camera.setCameraPosition(smoothedPosition.x, smoothedPosition.y, smoothedPosition.z);
        camera.setCameraRotation(smoothedYaw, smoothedPitch, 0);
        // Captured after the camera is set, with the replay timestamp of this frame.
        keyframeRecorder.capture(handler, replayMillis, smoothedPosition.x, smoothedPosition.y, smoothedPosition.z, smoothedYaw, smoothedPitch);
        // Only frames that reach this point advance the timestamps.
        lastNanos = now;
        lastReplayMillis = replayMillis;
    }

    /**
     * Steps the speed by 0.05 rev/min within the configured limits.
     */
    public void increaseSpeed() { settings.revPerMinute = clamp(settings.revPerMinute + 0.05, OrbitCameraSettings.MIN_SPEED, OrbitCameraSettings.MAX_SPEED); }

    public void decreaseSpeed() { settings.revPerMinute = clamp(settings.revPerMinute - 0.05, OrbitCameraSettings.MIN_SPEED, OrbitCameraSettings.MAX_SPEED); }
}
