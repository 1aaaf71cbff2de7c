/*
 * Records an automatic orbit camera path as keyframes on the current timeline of ReplayMod's
 * simple pathing. begin stores the orbit settings and picks a mode, and each later capture call
 * drives the work. The preferred mode loads the replay's entity position tracker and then computes
 * orbit samples across the rest of the replay in small batches. When that cannot run, the recorder
 * falls back to writing the live camera pose during playback. stop logs the count of added samples
 * and detaches from the handler.
 */
package com.brileria.replayorbit.replay;

import com.brileria.replayorbit.ReplayOrbitCameraClient;
import com.brileria.replayorbit.camera.OrbitCameraMath;
import com.brileria.replayorbit.camera.OrbitCameraSettings;
import com.replaymod.replay.ReplayHandler;
import com.replaymod.replaystudio.util.EntityPositionTracker;
import com.replaymod.replaystudio.util.Location;
import com.replaymod.simplepathing.ReplayModSimplePathing;
import com.replaymod.simplepathing.SPTimeline;

public final class ReplayKeyframeRecorder {
    /**
     * Spacing between samples in replay milliseconds, used by both the generated path and the live
     * fallback.
     */
    public static final int SAMPLE_INTERVAL_MILLIS = 1000;

    /**
     * Caps how many samples one capture call generates, so work on a long replay is spread across
     * many calls.
     */
    private static final int SAMPLES_PER_FRAME = 25;

    /**
     * Reused output buffers that OrbitCameraMath fills for each generated sample, so no new
     * objects are made per sample.
     */
    private final OrbitCameraMath.MutableVec3 generatedPosition = new OrbitCameraMath.MutableVec3();
    private final OrbitCameraMath.Rotation generatedRotation = new OrbitCameraMath.Rotation();

    private ReplayHandler replayHandler;
    private SPTimeline generationTimeline;
    private EntityPositionTracker entityTracker;
    private int targetEntityId;
    private int orbitStartMillis;
    private int generationEndMillis;
    private int lastGeneratedCandidate;
    private int firstValidMillis;
    private int validGeneratedSamples;
    private int lastLiveSampleMillis;
    private int addedSamples;
    private long nextGenerationMillis;
    private double targetEyeHeight;
    private double diameter;
    private double height;
    private double fixedWorldY;
    private double revPerMinute;
    private double startAngleDegrees;
    private OrbitCameraSettings.HeightMode heightMode;
    private boolean generationRequested;
    private boolean generationActive;
    private boolean fullTimelineReady;
    private boolean liveFallback;
    private boolean hasLiveSample;
    private boolean disabled;

    public void begin(
            ReplayHandler replayHandler,
            int targetEntityId,
            double targetEyeHeight,
            int orbitStartMillis,
            OrbitCameraSettings settings,
            boolean generateKeyframes
    ) {
        this.replayHandler = replayHandler;
        this.targetEntityId = targetEntityId;
        this.targetEyeHeight = targetEyeHeight;
        this.orbitStartMillis = Math.max(0, orbitStartMillis);
        this.diameter = settings.diameter;
        this.height = settings.height;
        this.fixedWorldY = settings.fixedWorldY;
        this.revPerMinute = settings.revPerMinute;
        this.startAngleDegrees = settings.startAngleDegrees;
        this.heightMode = settings.heightMode;
        this.generationTimeline = null;
        this.entityTracker = null;
        this.generationEndMillis = 0;
        this.lastGeneratedCandidate = -1;
        this.firstValidMillis = -1;
        this.validGeneratedSamples = 0;
        this.lastLiveSampleMillis = 0;
        this.addedSamples = 0;
        this.nextGenerationMillis = this.orbitStartMillis;
        // With generation off, generationRequested and fullTimelineReady start true and
        // liveFallback false, so capture does nothing at all.
        this.generationRequested = !generateKeyframes;
        this.generationActive = false;
        this.fullTimelineReady = !generateKeyframes;
        // With generation on, any timing mode other than REPLAY_TIME starts straight in live
        // sampling and never asks for the tracker; REPLAY_TIME asks for the full path first.
        this.liveFallback = generateKeyframes && settings.timingMode != OrbitCameraSettings.TimingMode.REPLAY_TIME;
        this.hasLiveSample = false;
        this.disabled = false;
    }

    /**
     * Only the handler, the mode flags and the counter are cleared here, because begin resets
     * every other field before the next run.
     */
    public void stop() {
        if (this.addedSamples > 0) {
            ReplayOrbitCameraClient.LOGGER.info(
                    "Automatic orbit added {} ReplayMod keyframe sample(s).",
                    this.addedSamples
            );
        }
        this.replayHandler = null;
        this.generationTimeline = null;
        this.entityTracker = null;
        this.generationRequested = false;
        this.generationActive = false;
        this.fullTimelineReady = false;
        this.liveFallback = false;
        this.hasLiveSample = false;
        this.disabled = false;
        this.addedSamples = 0;
    }

    public void capture(
            ReplayHandler replayHandler,
            int replayMillis,
            double cameraX,
            double cameraY,
            double cameraZ,
            float yaw,
            float pitch
    ) {
        if (this.disabled || replayHandler == null || replayHandler != this.replayHandler) {
            return;
        }
        // If pathing is not ready, requestFullTimeline returns without setting
        // generationRequested, so the request is tried again on the next capture.
        if (!this.generationRequested && !this.liveFallback) {
            requestFullTimeline();
        }
        // While a generated path is in progress, live samples are not written at all.
        if (this.generationActive) {
            generateBatch();
            return;
        }
        if (!this.fullTimelineReady && this.liveFallback) {
            captureLiveFallback(replayMillis, cameraX, cameraY, cameraZ, yaw, pitch);
        }
    }

    /**
     * The handler is captured at request time, so a callback that comes after stop or a new begin
     * is ignored by prepareFullTimeline.
     */
    private void requestFullTimeline() {
        try {
            ReplayModSimplePathing pathing = ReplayModSimplePathing.instance;
            if (pathing == null || pathing.getCurrentTimeline() == null || pathing.getGuiPathing() == null) {
                return;
            }
            this.generationRequested = true;
            ReplayHandler requestedHandler = this.replayHandler;
            Runnable trackerReady = () -> prepareFullTimeline(requestedHandler);
            // When loadEntityTracker returns true the callback is run here directly; otherwise it
            // is handed to that call to invoke.
            if (pathing.getGuiPathing().loadEntityTracker(trackerReady)) {
                trackerReady.run();
            }
        } catch (RuntimeException | LinkageError exception) {
            enableLiveFallback("ReplayMod's full-replay position tracker could not be started", exception);
        }
    }

    private void prepareFullTimeline(ReplayHandler requestedHandler) {
        if (requestedHandler == null || requestedHandler != this.replayHandler) {
            return;
        }
        try {
            ReplayModSimplePathing pathing = ReplayModSimplePathing.instance;
            this.generationTimeline = pathing == null ? null : pathing.getCurrentTimeline();
            this.entityTracker = this.generationTimeline == null ? null : this.generationTimeline.getEntityTracker();
            if (this.entityTracker == null) {
                enableLiveFallback("ReplayMod's full-replay position tracker is unavailable", null);
                return;
            }
            // The last generated sample sits one millisecond before the replay's duration; for
            // example a duration of 60000 gives an end of 59999.
            this.generationEndMillis = Math.max(0, requestedHandler.getReplayDuration() - 1);
            if (this.generationEndMillis <= this.orbitStartMillis) {
                enableLiveFallback("The remaining replay is too short for a generated orbit path", null);
                return;
            }
            this.nextGenerationMillis = this.orbitStartMillis;
            this.generationActive = true;
            ReplayOrbitCameraClient.LOGGER.info(
                    "Generating automatic 10/5/1 ReplayMod keyframes for the full replay preview."
            );
        } catch (RuntimeException | LinkageError exception) {
            enableLiveFallback("ReplayMod's automatic full-replay keyframes could not be prepared", exception);
        }
    }

    private void generateBatch() {
        try {
            // Candidates step forward from the orbit start by the interval, and the exact end time
            // is added once if a step did not land on it. For example, with a start of 0 and an
            // end of 2499 the candidates are 0, 1000, 2000 and 2499, and then the path is
            // finished.
            for (int generated = 0; this.generationActive && generated < SAMPLES_PER_FRAME; generated++) {
                int candidate;
                if (this.nextGenerationMillis <= this.generationEndMillis) {
                    candidate = (int) this.nextGenerationMillis;
                    this.nextGenerationMillis += SAMPLE_INTERVAL_MILLIS;
                } else if (this.lastGeneratedCandidate < this.generationEndMillis) {
                    candidate = this.generationEndMillis;
                } else {
                    finishFullTimeline();
                    return;
                }
                this.lastGeneratedCandidate = candidate;
                addTrackedSample(candidate);
            }
        } catch (RuntimeException | LinkageError exception) {
            // A failure here turns off recording for the rest of this replay, since capture
            // returns early while disabled is set.
            this.disabled = true;
            this.generationActive = false;
            ReplayOrbitCameraClient.LOGGER.error(
                    "Automatic keyframes were disabled for this replay; the live orbit camera will keep running.",
                    exception
            );
        }
    }

    private void addTrackedSample(int candidateMillis) {
        Location target = this.entityTracker.getEntityPositionAtTimestamp(this.targetEntityId, candidateMillis);
        // Timestamps where the tracker has no position for the target are skipped and not counted.
        if (target == null) {
            return;
        }
        if (this.firstValidMillis < 0) {
            this.firstValidMillis = candidateMillis;
        }

        // The angle is found from time since the orbit start, so a candidate of 3000 with a start
        // of 1000 gives 2.0 seconds of rotation.
        double elapsedSeconds = (candidateMillis - this.orbitStartMillis) / 1000.0D;
        double angle = OrbitCameraMath.angleAt(this.startAngleDegrees, elapsedSeconds, this.revPerMinute);
        // The vertical offset given to orbitPosition is the height setting in relative mode and
        // fixedWorldY minus the target's Y in fixed mode.
        double cameraY = this.heightMode == OrbitCameraSettings.HeightMode.RELATIVE_TO_PLAYER
                ? target.getY() + this.height
                : this.fixedWorldY;
        OrbitCameraMath.orbitPosition(
                target.getX(),
                target.getY(),
                target.getZ(),
                this.diameter,
                cameraY - target.getY(),
                angle,
                this.generatedPosition
        );
        OrbitCameraMath.lookAt(
                this.generatedPosition,
                target.getX(),
                target.getY() + this.targetEyeHeight * 0.75D,
                target.getZ(),
                this.generatedRotation
        );
        // Timeline time and replay time are the same value, so the path replays in step with the
        // recording. Keyframes already present are left alone, and only new ones count toward
        // addedSamples.
        if (writeSampleIfMissing(
                this.generationTimeline,
                candidateMillis,
                candidateMillis,
                this.generatedPosition.x,
                this.generatedPosition.y,
                this.generatedPosition.z,
                this.generatedRotation.yaw,
                this.generatedRotation.pitch
        )) {
            this.addedSamples++;
        }
        // Every tracked sample counts toward validGeneratedSamples, even if its keyframes already
        // existed.
        this.validGeneratedSamples++;
    }

    private void finishFullTimeline() {
        this.generationActive = false;
        // At least two tracked positions are needed; otherwise live sampling takes over.
        if (this.validGeneratedSamples < 2) {
            enableLiveFallback("The recorded local player has too few tracked positions", null);
            return;
        }
        this.fullTimelineReady = true;
        ReplayOrbitCameraClient.LOGGER.info(
                "Automatic ReplayMod orbit path ready: {} tracked sample(s), {} newly added, from {} ms.",
                this.validGeneratedSamples,
                this.addedSamples,
                this.firstValidMillis
        );
    }

    private void captureLiveFallback(
            int replayMillis,
            double cameraX,
            double cameraY,
            double cameraZ,
            float yaw,
            float pitch
    ) {
        if (!sampleDue(this.hasLiveSample, this.lastLiveSampleMillis, replayMillis)) {
            return;
        }
        try {
            ReplayModSimplePathing pathing = ReplayModSimplePathing.instance;
            SPTimeline timeline = pathing == null ? null : pathing.getCurrentTimeline();
            if (timeline == null) {
                return;
            }
            // Negative replay times are clamped to zero for both the timeline time and the replay
            // time.
            long timelineTime = Math.max(0, replayMillis);
            if (writeSampleIfMissing(
                    timeline,
                    timelineTime,
                    Math.max(0, replayMillis),
                    cameraX,
                    cameraY,
                    cameraZ,
                    yaw,
                    pitch
            )) {
                this.addedSamples++;
            }
            this.lastLiveSampleMillis = replayMillis;
            this.hasLiveSample = true;
        } catch (RuntimeException | LinkageError exception) {
            this.disabled = true;
            ReplayOrbitCameraClient.LOGGER.error(
                    "Automatic keyframes were disabled for this replay; the live orbit camera will keep running.",
                    exception
            );
        }
    }

    private void enableLiveFallback(String reason, Throwable cause) {
        this.generationActive = false;
        this.liveFallback = true;
        if (cause == null) {
            ReplayOrbitCameraClient.LOGGER.warn(
                    "{}; keyframes will be sampled during playback instead.",
                    reason
            );
        } else {
            ReplayOrbitCameraClient.LOGGER.warn(
                    "{}; keyframes will be sampled during playback instead.",
                    reason,
                    cause
            );
        }
    }

    static boolean writeSampleIfMissing(
            SPTimeline timeline,
            long timelineTime,
            int replayTime,
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {
        boolean changed = false;
        // Position and time keyframes are checked and added on their own, so a missing half is
        // filled in even if the other exists. Returns true if either one was added.
        if (!timeline.isPositionKeyframe(timelineTime)) {
            timeline.addPositionKeyframe(timelineTime, x, y, z, yaw, pitch, 0F, -1);
            changed = true;
        }
        if (!timeline.isTimeKeyframe(timelineTime)) {
            timeline.addTimeKeyframe(timelineTime, replayTime);
            changed = true;
        }
        return changed;
    }

    /**
     * The first sample is always due. After that a sample is due when at least one interval has
     * passed, or when time went backwards, as after a seek. For example, with a last sample at
     * 5000, a time of 5999 is not due but 6000 and 4000 are. The long subtraction keeps extreme
     * int values from overflowing.
     */
    static boolean sampleDue(boolean hasSample, int lastSampleMillis, int replayTime) {
        if (!hasSample) {
            return true;
        }
        long delta = (long) replayTime - lastSampleMillis;
        return delta < 0L || delta >= SAMPLE_INTERVAL_MILLIS;
    }
}
