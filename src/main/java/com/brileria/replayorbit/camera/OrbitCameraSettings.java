/*
 * Holds the orbit camera's tunable values with their defaults, the limits shared by the command
 * and the panel, and the three mode enums; clamp() pulls every value back into range and refills
 * null modes, so values read from JSON or typed by the user are usable.
 */
package com.brileria.replayorbit.camera;

/**
 * Mutable camera and UI settings. The class is intentionally also the Gson schema.
 */
public final class OrbitCameraSettings {
  public static final double MIN_DIAMETER = 1.0D;
  public static final double MAX_DIAMETER = 500.0D;
  public static final double MIN_HEIGHT = -50.0D;
  public static final double MAX_HEIGHT = 200.0D;
  public static final double MIN_SPEED = -10.0D;
  public static final double MAX_SPEED = 10.0D;

  public double diameter = 20.0D;
  public double height = 5.0D;
  public double fixedWorldY = 80.0D;
  public double revPerMinute = 1.0D;
  public double startAngleDegrees = 0.0D;
  public int positionSmoothingPercent = 20;
  public int rotationSmoothingPercent = 20;
  public TimingMode timingMode = TimingMode.REPLAY_TIME;
  public HeightMode heightMode = HeightMode.RELATIVE_TO_PLAYER;
  public ManualInputBehavior manualInputBehavior = ManualInputBehavior.STOP_ORBIT;
  public boolean panelCollapsed;

  public enum TimingMode {
    REPLAY_TIME,
    PLAYBACK_TIME
  }

  public enum HeightMode {
    RELATIVE_TO_PLAYER,
    FIXED_WORLD_HEIGHT
  }

  public enum ManualInputBehavior {
    STOP_ORBIT,
    IGNORE_MANUAL_INPUT,
    TEMPORARILY_OVERRIDE
  }

  /**
   * Mutates in place and runs after loading and before saving. It restores the field-initializer
   * defaults for null enums, which deserialization can leave behind.
   */
  public void clamp() {
    diameter = clamp(diameter, MIN_DIAMETER, MAX_DIAMETER);
    height = clamp(height, MIN_HEIGHT, MAX_HEIGHT);
    fixedWorldY = clamp(fixedWorldY, -2032.0D, 2032.0D);
    revPerMinute = clamp(revPerMinute, MIN_SPEED, MAX_SPEED);
    startAngleDegrees = OrbitCameraMath.normalizeDegrees(startAngleDegrees);
    // The int passes through the double overload and back, so 150 becomes 100 and -5 becomes 0.
    positionSmoothingPercent = (int) clamp(positionSmoothingPercent, 0, 100);
    rotationSmoothingPercent = (int) clamp(rotationSmoothingPercent, 0, 100);
    if (timingMode == null) {
      timingMode = TimingMode.REPLAY_TIME;
    }
    if (heightMode == null) {
      heightMode = HeightMode.RELATIVE_TO_PLAYER;
    }
    if (manualInputBehavior == null) {
      manualInputBehavior = ManualInputBehavior.STOP_ORBIT;
    }
  }

  /**
   * Non-finite input falls to the minimum rather than the nearer bound: a NaN diameter becomes
   * 1.0, and positive infinity also becomes 1.0, not 500.0.
   */
  public static double clamp(double value, double min, double max) {
    return Double.isFinite(value) ? Math.max(min, Math.min(max, value)) : min;
  }
}
