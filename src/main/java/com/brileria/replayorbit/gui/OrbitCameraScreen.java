/*
 * Builds the orbit-camera settings panel and binds its widgets to the shared OrbitCameraSettings
 * object. Each numeric field writes its parsed, clamped value into settings on every edit, and
 * each mode button cycles its enum and relabels itself. The target buttons step through the
 * level's player list and hand the chosen entity to the controller's tracker. Start re-applies all
 * fields before asking the controller to start, and closing by any route saves the settings to the
 * config file.
 */
package com.brileria.replayorbit.gui;

import com.brileria.replayorbit.ReplayOrbitCameraClient;
import com.brileria.replayorbit.camera.OrbitCameraSettings;
import com.brileria.replayorbit.config.ReplayOrbitConfig;
import com.replaymod.replay.ReplayHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Settings panel for the orbit camera; numeric fields are clamped as they are edited. */
public final class OrbitCameraScreen extends Screen {
  private final OrbitCameraSettings settings;
  private EditBox diameter;
  private EditBox heightInput;
  private EditBox speed;
  private EditBox angle;
  private StringWidget targetStatus;
  private StringWidget availability;
  private Button timing;
  private Button heightMode;
  private Button manualInput;
  private int targetIndex;

  public OrbitCameraScreen(OrbitCameraSettings settings) {
    super(Component.translatable("replayorbit.panel.title"));
    this.settings = settings;
  }

  @Override
  protected void init() {
    // The panel is at most 420 wide and keeps a 12-pixel margin on each side; a 300-wide screen
    // gives panelWidth 276 and left 12. The top centres a 230-pixel block but never sits above y
    // 18, so a screen height of 200 gives 18.
    int panelWidth = Math.min(420, width - 24);
    int left = (width - panelWidth) / 2;
    int top = Math.max(18, height / 2 - 115);

    addRenderableWidget(new StringWidget(left, top, panelWidth, 20, title, font));

    targetStatus = addRenderableWidget(new StringWidget(left, top + 23, panelWidth, 16, Component.empty(), font));
    availability = addRenderableWidget(new StringWidget(left, top + 39, panelWidth, 16, Component.empty(), font));
    addRenderableWidget(Button.builder(Component.translatable("replayorbit.target.previous"),
            b -> selectTarget(-1))
        .bounds(left, top + 57, 100, 20).build());
    addRenderableWidget(Button.builder(Component.translatable("replayorbit.target.next"),
            b -> selectTarget(1))
        .bounds(left + 105, top + 57, 100, 20).build());
    // The controller may change settings from the camera's current position, so the fields are
    // rewritten from settings afterwards.
    addRenderableWidget(Button.builder(Component.translatable("replayorbit.current_camera"), b -> {
          ReplayOrbitCameraClient.controller().useCurrentCameraPosition(ReplayOrbitCameraClient.replayHandler());
          refreshValues();
        })
        .bounds(left + 210, top + 57, 210, 20).build());

    // Two label-and-field pairs per row, placed 212 pixels apart, at fixed offsets below the
    // target row.
    diameter = numberField(left, top + 87, "replayorbit.diameter", settings.diameter,
        OrbitCameraSettings.MIN_DIAMETER, OrbitCameraSettings.MAX_DIAMETER);
    heightInput = numberField(left + 212, top + 87, "replayorbit.height", settings.height,
        OrbitCameraSettings.MIN_HEIGHT, OrbitCameraSettings.MAX_HEIGHT);
    speed = numberField(left, top + 127, "replayorbit.speed", settings.revPerMinute,
        OrbitCameraSettings.MIN_SPEED, OrbitCameraSettings.MAX_SPEED);
    angle = numberField(left + 212, top + 127, "replayorbit.start_angle", settings.startAngleDegrees,
        0.0D, 359.0D);

    timing = addRenderableWidget(Button.builder(Component.empty(), b -> {
          settings.timingMode = settings.timingMode == OrbitCameraSettings.TimingMode.REPLAY_TIME
              ? OrbitCameraSettings.TimingMode.PLAYBACK_TIME
              : OrbitCameraSettings.TimingMode.REPLAY_TIME;
          refreshModeLabels();
        })
        .bounds(left, top + 167, 138, 20).build());
    heightMode = addRenderableWidget(Button.builder(Component.empty(), b -> {
          settings.heightMode = settings.heightMode == OrbitCameraSettings.HeightMode.RELATIVE_TO_PLAYER
              ? OrbitCameraSettings.HeightMode.FIXED_WORLD_HEIGHT
              : OrbitCameraSettings.HeightMode.RELATIVE_TO_PLAYER;
          refreshModeLabels();
        })
        .bounds(left + 141, top + 167, 138, 20).build());
    // Cycles STOP_ORBIT, then IGNORE_MANUAL_INPUT, then TEMPORARILY_OVERRIDE, and back to
    // STOP_ORBIT.
    manualInput = addRenderableWidget(Button.builder(Component.empty(), b -> {
          settings.manualInputBehavior = switch (settings.manualInputBehavior) {
            case STOP_ORBIT -> OrbitCameraSettings.ManualInputBehavior.IGNORE_MANUAL_INPUT;
            case IGNORE_MANUAL_INPUT -> OrbitCameraSettings.ManualInputBehavior.TEMPORARILY_OVERRIDE;
            case TEMPORARILY_OVERRIDE -> OrbitCameraSettings.ManualInputBehavior.STOP_ORBIT;
          };
          refreshModeLabels();
        })
        .bounds(left + 282, top + 167, 138, 20).build());

    addRenderableWidget(Button.builder(Component.translatable("replayorbit.start"), b -> applyAndStart())
        .bounds(left, top + 199, 102, 20).build());
    addRenderableWidget(Button.builder(Component.translatable("replayorbit.stop"),
            b -> ReplayOrbitCameraClient.controller().stop())
        .bounds(left + 106, top + 199, 102, 20).build());
    addRenderableWidget(Button.builder(Component.translatable("replayorbit.reset_angle"), b -> {
          ReplayOrbitCameraClient.controller().resetAngle(ReplayOrbitCameraClient.replayHandler());
          refreshValues();
        })
        .bounds(left + 212, top + 199, 102, 20).build());
    // Collapse goes through onClose(), so it saves the settings like any other close.
    addRenderableWidget(Button.builder(Component.translatable("replayorbit.collapse"), b -> onClose())
        .bounds(left + 318, top + 199, 102, 20).build());

    refreshModeLabels();
    refreshTargetLabels();
  }

  /**
   * The value is set before the responder is attached, so filling in the initial text writes
   * nothing back into settings.
   */
  private EditBox numberField(int x, int y, String label, double value, double min, double max) {
    addRenderableWidget(new StringWidget(x, y, 208, 14, Component.translatable(label), font));
    EditBox field = addRenderableWidget(new EditBox(font, x, y + 15, 208, 20, Component.translatable(label)));
    field.setValue(format(value));
    field.setResponder(text -> applyNumeric(field, min, max));
    return field;
  }

  /**
   * The colour is reset to normal first and turned red only when parsing fails; a failed parse
   * leaves the setting at its last valid value. Commas are accepted as decimal separators, so
   * "2,5" becomes 2.5. The parsed value is clamped but the text is not rewritten, so typing 600 in
   * the diameter field stores 500 while still showing 600.
   */
  private void applyNumeric(EditBox field, double min, double max) {
    try {
      field.setTextColor(0xE0E0E0);
      double parsed = Double.parseDouble(field.getValue().replace(',', '.'));
      // The identity checks pick which setting to write. They work because the EditBox fields are
      // assigned right after numberField returns, before any edit can fire the responder.
      if (field == diameter) {
        settings.diameter = OrbitCameraSettings.clamp(parsed, min, max);
      }
      if (field == heightInput) {
        settings.height = OrbitCameraSettings.clamp(parsed, min, max);
      }
      if (field == speed) {
        settings.revPerMinute = OrbitCameraSettings.clamp(parsed, min, max);
      }
      if (field == angle) {
        settings.startAngleDegrees = OrbitCameraSettings.clamp(parsed, min, max);
      }
    } catch (NumberFormatException exception) {
      field.setTextColor(0xFF5555);
    }
  }

  private void applyAndStart() {
    // Applying all four fields again makes settings match the visible text before starting, even
    // for fields that were never edited.
    applyNumeric(diameter, OrbitCameraSettings.MIN_DIAMETER, OrbitCameraSettings.MAX_DIAMETER);
    applyNumeric(heightInput, OrbitCameraSettings.MIN_HEIGHT, OrbitCameraSettings.MAX_HEIGHT);
    applyNumeric(speed, OrbitCameraSettings.MIN_SPEED, OrbitCameraSettings.MAX_SPEED);
    applyNumeric(angle, 0.0D, 359.0D);
    ReplayHandler replay = ReplayOrbitCameraClient.replayHandler();
    if (ReplayOrbitCameraClient.controller().start(replay)) {
      onClose();
    } else {
      // On failure the panel stays open and the availability line switches to the unavailable
      // message.
      availability.setMessage(Component.translatable("replayorbit.target_unavailable"));
    }
  }

  private void selectTarget(int direction) {
    List<Entity> players = availablePlayers();
    if (players.isEmpty()) {
      return;
    }
    // floorMod wraps in both directions: index 0 with direction -1 and 3 players gives 2. The
    // index is only a position in the current player list, so it can point at a different player
    // if the list changes.
    targetIndex = Math.floorMod(targetIndex + direction, players.size());
    ReplayOrbitCameraClient.controller().targets().select(players.get(targetIndex));
    refreshTargetLabels();
  }

  private List<Entity> availablePlayers() {
    List<Entity> result = new ArrayList<>();
    if (minecraft != null && minecraft.level != null) {
      minecraft.level.players().forEach(result::add);
    }
    return result;
  }

  private void refreshTargetLabels() {
    String name = ReplayOrbitCameraClient.controller().targets().displayName();
    // A dash is shown while the target has only a name, before resolve() pins its UUID.
    String uuid = ReplayOrbitCameraClient.controller().targets().uuid()
        .map(Object::toString)
        .orElse("—");
    targetStatus.setMessage(Component.translatable("replayorbit.target_status", name, uuid));
    availability.setMessage(Component.translatable(ReplayOrbitCameraClient.controller().isTargetUnavailable()
        ? "replayorbit.target_unavailable" : "replayorbit.target_available", availablePlayers().size()));
  }

  private void refreshModeLabels() {
    // These ternaries and the switch need non-null modes, which clamp() guarantees for loaded
    // settings.
    timing.setMessage(Component.translatable("replayorbit.timing", settings.timingMode == OrbitCameraSettings.TimingMode.REPLAY_TIME
        ? "Replay Time" : "Playback Time"));
    heightMode.setMessage(Component.translatable("replayorbit.height_mode", settings.heightMode == OrbitCameraSettings.HeightMode.RELATIVE_TO_PLAYER
        ? "Relative" : "Fixed"));
    manualInput.setMessage(Component.translatable("replayorbit.manual", switch (settings.manualInputBehavior) {
      case STOP_ORBIT -> "Stop";
      case IGNORE_MANUAL_INPUT -> "Ignore";
      case TEMPORARILY_OVERRIDE -> "Override";
    }));
  }

  private void refreshValues() {
    diameter.setValue(format(settings.diameter));
    heightInput.setValue(format(settings.height));
    speed.setValue(format(settings.revPerMinute));
    angle.setValue(format(settings.startAngleDegrees));
  }

  /**
   * Locale.ROOT keeps a dot as the decimal separator regardless of the user's locale, so 20
   * formats as "20.00" and parses back in applyNumeric.
   */
  private static String format(double value) {
    return String.format(Locale.ROOT, "%.2f", value);
  }

  @Override
  public void onClose() {
    // save() clamps the settings in place before writing them to disk.
    ReplayOrbitConfig.save(settings);
    minecraft.setScreenAndShow(null);
  }
}
