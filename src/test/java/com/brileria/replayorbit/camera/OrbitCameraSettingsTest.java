/*
 * Checks that settings bounds hold for non-finite numbers and that clamp() repairs the fields of a
 * damaged settings object.
 */
package com.brileria.replayorbit.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OrbitCameraSettingsTest {
  @Test
  void clampSendsNaNAndBothInfinitiesToTheMinimum() {
    // NaN and both infinities fall to the minimum, positive infinity included, while a finite 501
    // stops at the maximum.
    assertEquals(1, OrbitCameraSettings.clamp(Double.NaN, 1, 500));
    assertEquals(1, OrbitCameraSettings.clamp(Double.POSITIVE_INFINITY, 1, 500));
    assertEquals(-50, OrbitCameraSettings.clamp(Double.NEGATIVE_INFINITY, -50, 200));
    assertEquals(500, OrbitCameraSettings.clamp(501, 1, 500));
  }

  @Test
  void repairRestoresNullModesAndBoundsEveryValue() {
    OrbitCameraSettings settings = new OrbitCameraSettings();
    settings.timingMode = null;
    settings.heightMode = null;
    settings.manualInputBehavior = null;
    settings.height = 300;
    settings.revPerMinute = -11;
    settings.startAngleDegrees = -90;
    settings.rotationSmoothingPercent = -5;
    settings.clamp();
    assertEquals(OrbitCameraSettings.TimingMode.REPLAY_TIME, settings.timingMode);
    assertEquals(OrbitCameraSettings.HeightMode.RELATIVE_TO_PLAYER, settings.heightMode);
    assertEquals(OrbitCameraSettings.ManualInputBehavior.STOP_ORBIT, settings.manualInputBehavior);
    assertEquals(200, settings.height);
    assertEquals(-10, settings.revPerMinute);
    // The start angle is wrapped, −90 becoming 270, rather than clamped like the other values.
    assertEquals(270, settings.startAngleDegrees);
    assertEquals(0, settings.rotationSmoothingPercent);
  }
}
