/*
 * Unit checks of the orbit angle, degree wrapping, angle interpolation, look-at rotation and
 * frame-rate-independent smoothing, each against hand-worked values.
 */
package com.brileria.replayorbit.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OrbitCameraMathTest {
  @Test
  void angleAdvancesSixDegreesASecondPerRevolutionAndWrapsIntoZeroTo360() {
    // 350 + 5 × 1 × 6 = 380 wraps to 20, and 0 + 2.5 × −2 × 6 = −30 wraps to 330.
    assertEquals(20, OrbitCameraMath.angleAt(350, 5, 1), 1e-9);
    assertEquals(330, OrbitCameraMath.angleAt(0, 2.5, -2), 1e-9);
    assertEquals(330, OrbitCameraMath.normalizeDegrees(-30), 1e-9);
  }

  @Test
  void wrappingKeepsMinus180To180AndInterpolationTakesTheShortWay() {
    assertEquals(-180, OrbitCameraMath.wrapDegrees(180), 1e-6);
    assertEquals(170, OrbitCameraMath.wrapDegrees(-190), 1e-6);
    // Halfway from 350 to 10 goes up through 360, not down through 180, and the result is left
    // unwrapped; 175 to −165 likewise gives 185.
    assertEquals(360, OrbitCameraMath.interpolateAngle(350, 10, 0.5), 1e-4);
    assertEquals(185, OrbitCameraMath.interpolateAngle(175, -165, 0.5), 1e-4);
  }

  @Test
  void lookAtFacesPlusZAtYawZeroAndLooksDownWithPositivePitch() {
    OrbitCameraMath.MutableVec3 camera = new OrbitCameraMath.MutableVec3().set(0, 10, 0);
    // Looking from (0, 10, 0) at (0, 0, 10) faces +Z and 45° down; the same Rotation is reused as
    // output for the −X target.
    OrbitCameraMath.Rotation rotation = OrbitCameraMath.lookAt(camera, 0, 0, 10, new OrbitCameraMath.Rotation());
    assertEquals(0, rotation.yaw, 1e-4);
    assertEquals(45, rotation.pitch, 1e-4);
    assertEquals(90, OrbitCameraMath.lookAt(camera, -5, 10, 0, rotation).yaw, 1e-4);
  }

  @Test
  void smoothingSnapsAtZeroPercentAndIsTheSameAtAnyFrameRate() {
    assertEquals(1, OrbitCameraMath.smoothingAlpha(0, 0.01), 1e-12);
    double half = OrbitCameraMath.smoothingAlpha(20, 0.025);
    // Two 0.025 s steps must move as far as one 0.05 s step, that is 1 − (1 − a)².
    assertEquals(OrbitCameraMath.smoothingAlpha(20, 0.05), 1 - (1 - half) * (1 - half), 1e-12);
    assertEquals(0, OrbitCameraMath.smoothingAlpha(100, -1), 1e-12);
  }
}
