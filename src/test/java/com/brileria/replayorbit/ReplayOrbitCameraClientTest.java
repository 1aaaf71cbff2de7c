/*
 * End-to-end tests that launch the client main class in a separate JVM for each run, feed it a
 * script on standard input, and check its merged output, its chat lines and the settings file it
 * leaves under config. writeReplay prepares the four-second replay before every test. The settings
 * file persists across the runs within one test, so a later client reads what an earlier one
 * wrote. Each tick in these scripts advances replay time by 50 ms, as the traced times below bear
 * out.
 */
package com.brileria.replayorbit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ten jobs, and the rules under them that only the running client shows, each through the stand-in client. */
class ReplayOrbitCameraClientTest {
  @TempDir
  Path dir;

  /**
   * Position rows read as time in ms, then x, y and z; selfId 1 marks Alex as the recorded player.
   */
  @BeforeEach
  void writeReplay() throws Exception {
    // Alex walks along +X at one block a second; Steve stands still and leaves after 2 s.
    Files.writeString(dir.resolve("replay.json"), """
        {"duration": 4000, "selfId": 1, "players": ["Alex"], "entities": [
         {"id": 1, "name": "Alex", "positions": [[0, 0, 64, 0], [4000, 4, 64, 0]]},
         {"id": 2, "name": "Steve", "positions": [[0, 10, 64, 10], [2000, 10, 64, 10]]}]}
        """);
  }

  private String run(String script, String... javaOptions) throws Exception {
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
    // Options come before -cp and the main class, so they act as JVM options such as -D
    // properties; the child uses this JVM's java binary and class path.
    command.addAll(List.of(javaOptions));
    command.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", dir.toString()));
    // Merging standard error puts the WARN log line checked below into the same output string.
    Process client = new ProcessBuilder(command).redirectErrorStream(true).start();
    // The whole script is written and the stream closed before any output is read, so the client
    // reaches end of input after the last script line.
    try (OutputStream input = client.getOutputStream()) {
      input.write(script.replace("REPLAY", dir.resolve("replay.json").toString()).getBytes(UTF_8));
    }
    // readAllBytes returns once the child closes its output; a nonzero exit then fails the test
    // with the whole output as its message.
    String output = new String(client.getInputStream().readAllBytes(), UTF_8);
    assertEquals(0, client.waitFor(), output);
    return output;
  }

  private String settingsFile() throws Exception {
    return Files.readString(dir.resolve("config/replay_orbit_camera.json"));
  }

  private void writeSettings(String json) throws Exception {
    Files.createDirectories(dir.resolve("config"));
    Files.writeString(dir.resolve("config/replay_orbit_camera.json"), json);
  }

  /** The chat lines alone, in order, without the log between them. */
  private static String chat(String output) {
    // The prefix keeps both "[chat]" replies and "[chat error]" lines.
    return String.join("\n", output.lines().filter(line -> line.startsWith("[chat")).toList());
  }

  private static void assertShows(String output, String... lines) {
    // Containment rather than line equality, so a needle may span a line break, as the ones ending
    // in a newline and "replay" do.
    for (String line : lines) assertTrue(output.contains(line), "missing '" + line + "' in:\n" + output);
  }

  @Test
  void loadsFromFabricModJsonAndStaysOutOfReplaysWithAnUnsupportedReplayMod() throws Exception {
    // With replaymod.version 26.20-2.6.0 the client prints the disabled message, offers no Orbit
    // Camera button and never opens the replay.
    String script = "/replayorbit status\nopen REPLAY\ntick\nclick Orbit Camera\n";
    String supported = run(script);
    assertShows(supported, "[chat] Orbit: stopped, target: None", "Replay opened");
    assertFalse(supported.contains("disabled"), supported);

    // "26.20-" is not of the 26.2 line.
    String unsupported = run(script, "-Dreplaymod.version=26.20-2.6.0");
    assertShows(unsupported, "Replay Orbit Camera is disabled: ReplayMod 26.2 is required.", "no button 'Orbit Camera'");
    assertFalse(unsupported.contains("Replay opened"), unsupported);
  }

  @Test
  void settingsFileIsClampedOnLoadAndWrittenWhenAReplayOpensAndThePanelCloses() throws Exception {
    // Loading clamps fixedWorldY 5000 to 2032.0 and smoothing 150 to 100, and opening a replay is
    // enough for the file to be rewritten.
    writeSettings("{\"fixedWorldY\": 5000, \"positionSmoothingPercent\": 150}");
    run("open REPLAY\ntick\n");
    assertShows(settingsFile(), "\"fixedWorldY\": 2032.0", "\"positionSmoothingPercent\": 100");
    run("open REPLAY\ntick\nclick Orbit Camera\ntype Diameter 7\nclick Collapse\n");
    assertShows(settingsFile(), "\"diameter\": 7.0");

    // Truncated JSON is logged and ignored, so the next file holds fixedWorldY 80.0 rather than
    // the 2032.0 written by the previous run.
    writeSettings("{\"fixedWorldY\": ");
    assertShows(run("open REPLAY\ntick\n"), "WARN replay_orbit_camera - Ignoring malformed replay_orbit_camera.json");
    assertShows(settingsFile(), "\"fixedWorldY\": 80.0");
  }

  @Test
  void openingAReplayResetsTheSettingsAndOrbitsTheRecordedPlayer() throws Exception {
    writeSettings("{\"diameter\": 30, \"revPerMinute\": 4, \"manualInputBehavior\": \"STOP_ORBIT\"}");
    String output = run("open REPLAY\ntick\nshow\n");
    // At 50 ms Alex is at x 0.05, so the camera sits half the diameter of 10 further along +X at
    // 5.050, and 5 above y 64 at y 69. Yaw 90 faces back toward -X.
    assertShows(output, "Automatic orbit started around Alex (36532b5e-c442-3dbb-a24c-c7e55d0f979a)",
        "camera 5.050 69.000 0.000 yaw 90.00 pitch 37.13 controller OrbitCameraController");
    assertShows(settingsFile(), "\"diameter\": 10.0", "\"revPerMinute\": 1.0", "\"manualInputBehavior\": \"IGNORE_MANUAL_INPUT\"");
  }

  @Test
  void liveOrbitSnapsOnSeekHoldsWhenTheTargetIsGoneAndStopsWhenTheReplayCloses() throws Exception {
    String output = run("""
        open REPLAY
        tick
        seek 2050
        tick
        show
        /replayorbit target Steve
        tick
        show
        click Orbit Camera
        show
        escape
        close
        tick
        /replayorbit status
        """);
    // 2.05 s after the start at 50 ms: 12.3 degrees round Alex, who stands at x 2.1.
    String snapped = "camera 6.985 69.000 1.065 yaw 102.30 pitch 37.13 controller OrbitCameraController";
    // Traced: x = 2.1 + 5·cos 12.3° = 6.985, z = 5·sin 12.3° = 1.065, and yaw = 90 + 12.3. Steve's
    // samples end at 2000 ms, hence Target unavailable.
    assertShows(output, snapped, "text Target unavailable", "[chat] Orbit: stopped, target: Steve");
    // Each show after the target is gone finds the camera where it was.
    assertEquals(3, output.split(snapped, -1).length - 1, output);
  }

  @Test
  void keyframesAreWrittenForTheWholeReplayFromTheRecordedPositionsWithoutOverwriting() throws Exception {
    String output = run("""
        open REPLAY
        tick
        keyframes
        pause
        /replayorbit stop
        /replayorbit start
        tick
        """);
    // At 1050 ms the angle is 6°, so x = 1.05 + 5·cos 6° = 6.023. At 3999 ms the angle is 3.949 s
    // × 6° = 23.69°, so x = 3.999 + 4.578 = 8.578. The restart while paused finds all five samples
    // and adds none.
    assertShows(output, "5 position keyframes, 5 time keyframes",
        "position 50 ms: 5.050 69.000 0.000 yaw 90.00 pitch 37.13", "position 1050 ms: 6.023 69.000 0.523",
        "position 3999 ms: 8.578 69.000 2.009 yaw 113.69", "time 3999 ms: replay 3999 ms", "5 tracked sample(s), 0 newly added, from 50 ms");
  }

  @Test
  void playbackTimingAndFixedHeightOrbitAndSampleTheLiveCamera() throws Exception {
    // Paused at 2500 ms, Alex is at x 2.5, so the camera at angle 0 is at 7.5. The sixth keyframe,
    // at 2500 ms, repeats the live camera that show printed.
    String output = run("""
        open REPLAY
        tick
        pause
        click Orbit Camera
        click Timing: Replay Time
        click Height mode: Relative
        click Start
        seek 2500
        tick
        show
        keyframes
        """);
    // Paused, no playback time passes: the angle stays 0 whatever the replay time, at world Y 80.
    assertShows(output, "camera 7.500 80.000 0.000", "6 position keyframes, 6 time keyframes", "position 2500 ms: 7.500 80.000 0.000");
  }

  @Test
  void keysToggleStopAndChangeDiameterHeightSpeedAndDirection() throws Exception {
    String output = run("""
        open REPLAY
        tick
        press key.replayorbit.diameter_up
        press key.replayorbit.diameter_up
        press key.replayorbit.diameter_down
        press key.replayorbit.height_up
        press key.replayorbit.height_down
        press key.replayorbit.height_down
        press key.replayorbit.speed_up
        press key.replayorbit.speed_up
        press key.replayorbit.speed_up
        press key.replayorbit.speed_down
        press key.replayorbit.reverse
        press key.replayorbit.toggle
        tick
        /replayorbit status
        press key.replayorbit.toggle
        tick
        /replayorbit status
        press key.replayorbit.stop
        tick
        /replayorbit status
        click Orbit Camera
        show
        """);
    // Diameter is 10 + 0.5 + 0.5 − 0.5 = 10.50, height is 5 + 0.5 − 0.5 − 0.5 = 4.50, and speed is
    // 1 + 3 × 0.05 − 0.05 = 1.10 before reverse negates it. The orbit already runs after opening,
    // so the first toggle stops it.
    assertEquals("[chat] Orbit: stopped, target: Alex\n[chat] Orbit: active, target: Alex\n[chat] Orbit: stopped, target: Alex", chat(output));
    assertShows(output, "field Diameter: 10.50", "field Height: 4.50", "field Speed (rev/min): -1.10");
  }

  @Test
  void manualInputStopsTheOrbitOnlyInStopMode() throws Exception {
    String output = run("""
        open REPLAY
        tick
        hold key.forward
        tick
        /replayorbit status
        release key.forward
        click Orbit Camera
        click Manual input: Ignore
        click Manual input: Override
        click Collapse
        hold key.use
        tick
        /replayorbit status
        release key.use
        /replayorbit start
        tick
        mouse 5 5
        tick
        /replayorbit status
        """);
    // Holding forward leaves the orbit running under the Ignore mode set on opening. After the two
    // clicks move the mode past Ignore and Override, the use key and then mouse movement each stop
    // the orbit.
    assertEquals("[chat] Orbit: active, target: Alex\n[chat] Orbit: stopped, target: Alex\n[chat] Orbit: stopped, target: Alex", chat(output));
  }

  @Test
  void commandSetsTheOrbitAndRefusesAStartWithoutTargetAndValuesOutOfRange() throws Exception {
    // Steve at (10, 64, 10), with diameter 4, height 2 and angle 90, gives x = 10 + 2·cos 90° =
    // 10, y 66 and z = 10 + 2·sin 90° = 12. The first start comes before any replay is open and is
    // refused for lack of a target.
    String output = run("""
        /replayorbit start
        open REPLAY
        tick
        pause
        /replayorbit target Steve
        /replayorbit diameter 4
        /replayorbit height 2
        /replayorbit speed 3
        /replayorbit angle 90
        /replayorbit reverse
        /replayorbit diameter 501
        /replayorbit start
        tick
        show
        /replayorbit status
        /replayorbit stop
        tick
        show
        """);
    // The second start came while the automatic orbit was attached; stop still hands the camera back.
    assertShows(output, "[chat error] No orbit target is available", "[chat error] The number 501 is out of range: it must lie from 1.0 to 500.0",
        "camera 10.000 66.000 12.000", "[chat] Orbit: active, target: Steve", "controller DefaultCameraController");
  }

  @Test
  void commandRangeErrorsFollowEachSettingsBounds() throws Exception {
    String output = run("/replayorbit height -50.5\n/replayorbit speed 10.5\n/replayorbit angle 359.5\n/replayorbit diameter NaN\n"
        + "/replayorbit height 200\n/replayorbit speed -10\n/replayorbit angle 0\n");
    // The first four values lie just outside their bounds or are NaN. The last three sit exactly
    // on a bound and are accepted, so exactly four errors appear.
    assertShows(output, "it must lie from -50.0 to 200.0", "it must lie from -10.0 to 10.0", "it must lie from 0.0 to 359.0",
        "Expected a number, found 'NaN'");
    assertEquals(4, output.split("\\[chat error]", -1).length - 1, output);
  }

  @Test
  void panelChoosesTargetSetsValuesStartsStopsAndSays() throws Exception {
    String output = run("""
        open REPLAY
        tick
        pause
        click Orbit Camera
        click Previous target
        type Diameter 4
        type Height 2
        type Speed (rev/min) 0
        type Start angle 90
        click Start
        tick
        show
        camera 13 67 14
        click Orbit Camera
        click Use current camera position
        click Stop
        show
        seek 3000
        tick
        click Start
        show
        click Collapse
        /replayorbit status
        """);
    // Use current camera position measures the camera at (13, 67, 14) from Steve at (10, 64, 10):
    // dx 3 and dz 4 give a distance of 5, so diameter 10, height 3 and angle atan2(4, 3) = 53.13°.
    // Yaw −180 at z 12 faces −Z toward Steve.
    assertShows(output, "camera 10.000 66.000 12.000", "text Target: Steve (",
        "field Diameter: 10.00", "field Height: 3.00", "field Start angle: 53.13", "text Target unavailable",
        "[chat] Orbit: stopped, target: Steve");
    // Start closed the panel: the next line after the camera is the next show's.
    assertShows(output, "12.000 yaw -180.00 pitch 21.43 controller OrbitCameraController\nreplay");
    assertShows(settingsFile(), "\"diameter\": 10.0", "\"height\": 3.0");
  }

  @Test
  void videoExportDetachesTheOrbitAndResumesItWithoutKeyframesOnceTheTargetIsBack() throws Exception {
    String output = run("""
        open REPLAY
        tick
        /replayorbit target Steve
        tick
        export start
        show
        seek 3000
        export end
        tick
        show
        seek 1000
        tick 12
        show
        keyframes
        """);
    // After seeking to 3000 ms, the show at 3050 ms, past Steve's last sample, finds the default
    // controller. Seeking to 1000 ms and running twelve ticks reaches 1600 ms with the orbit
    // resumed and still five keyframes.
    assertShows(output, "live orbit controller detached", "controller DefaultCameraController\nreplay 3050 ms",
        "Live orbit resumed after ReplayMod video export.\nreplay 1600 ms", "controller OrbitCameraController\n5 position keyframes");
  }

  @Test
  void panelNumberFieldsTakeACommaTurnRedOnBadTextAndClamp() throws Exception {
    String output = run("""
        open REPLAY
        tick
        click Orbit Camera
        type Speed (rev/min) 2,5
        type Start angle 400
        type Diameter abc
        type Height x
        type Height 3
        show
        click Collapse
        """);
    // A comma counts as a decimal point and 400 clamps to 359. Bad text stays shown in red while
    // the stored diameter keeps 10.0, and a valid 3 restores the normal colour.
    assertShows(output, "field Diameter: abc (colour FF5555)", "field Height: 3 (colour E0E0E0)");
    assertShows(settingsFile(), "\"revPerMinute\": 2.5", "\"startAngleDegrees\": 359.0", "\"diameter\": 10.0", "\"height\": 3.0");
  }
}
