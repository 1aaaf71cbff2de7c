/*
 * Checks when a live keyframe sample is due, and that writing a sample never replaces an existing
 * keyframe.
 */
package com.brileria.replayorbit.replay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.replaymod.simplepathing.SPTimeline;

import org.junit.jupiter.api.Test;

class ReplayKeyframeRecorderTest {
  @Test
  void aLiveSampleIsDueFirstThenEverySecondAndAtOnceAfterASeekBack() {
    assertTrue(ReplayKeyframeRecorder.sampleDue(false, 0, 0));
    // Samples 1000 ms apart are due, 999 ms apart are not, and any step backwards is due. The gap
    // from MIN_VALUE to MAX_VALUE does not fit in an int, yet the sample still counts as due.
    assertFalse(ReplayKeyframeRecorder.sampleDue(true, 5000, 5999));
    assertTrue(ReplayKeyframeRecorder.sampleDue(true, 5000, 6000));
    assertTrue(ReplayKeyframeRecorder.sampleDue(true, 5000, 4000));
    assertTrue(ReplayKeyframeRecorder.sampleDue(true, Integer.MIN_VALUE, Integer.MAX_VALUE));
  }

  @Test
  void anExistingKeyframeIsNeverOverwritten() {
    SPTimeline timeline = new SPTimeline();
    timeline.addTimeKeyframe(1000, 7);
    assertTrue(ReplayKeyframeRecorder.writeSampleIfMissing(timeline, 1000, 1000, 1, 2, 3, 4, 5));
    // The time keyframe at 1000 does not block the first position write; the second write at 1000
    // is refused and leaves 1 to 5 in place.
    assertFalse(ReplayKeyframeRecorder.writeSampleIfMissing(timeline, 1000, 1000, 9, 9, 9, 9, 9));
    assertArrayEquals(new double[] {1, 2, 3, 4, 5, 0}, timeline.getPositionKeyframes().get(1000L));
    assertTrue(timeline.getTimeKeyframes().get(1000L) == 7);
  }
}
