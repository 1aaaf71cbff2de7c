/*
 * Connects the orbit camera controller to ReplayMod on the client. At the end of every client tick
 * it looks up the current replay handler, adds a panel button to that replay's overlay, resets the
 * settings to a default orbit when a different replay is opened, and starts that orbit once the
 * recorded local player can be selected. With no replay open it clears every pending flag and
 * stops the controller. ReplayMod render callbacks stop the live orbit during a video export and
 * queue it to resume afterwards, with later ticks retrying a failed resume. Key mappings change
 * the shared settings or the controller, and manual input can stop the orbit.
 */
package com.brileria.replayorbit;

import com.mojang.blaze3d.platform.InputConstants;
import com.brileria.replayorbit.camera.OrbitCameraController;
import com.brileria.replayorbit.camera.OrbitCameraSettings;
import com.brileria.replayorbit.command.ReplayOrbitCommand;
import com.brileria.replayorbit.config.ReplayOrbitConfig;
import com.brileria.replayorbit.gui.OrbitCameraScreen;
import com.brileria.replayorbit.replay.ReplayModBridge;
import com.replaymod.lib.de.johni0702.minecraft.gui.element.GuiButton;
import com.replaymod.lib.de.johni0702.minecraft.gui.utils.EventRegistrations;
import com.replaymod.render.events.ReplayRenderCallback;
import com.replaymod.replay.ReplayHandler;
import com.replaymod.replay.gui.overlay.GuiReplayOverlay;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReplayOrbitCameraClient implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("replay_orbit_camera");
    /**
     * Loaded once when the class initialises. The controller, the key handlers and the settings
     * screen all read and write this one mutable instance.
     */
    private static final OrbitCameraSettings SETTINGS = ReplayOrbitConfig.load();
    private static final OrbitCameraController CONTROLLER = new OrbitCameraController(SETTINGS);
    /**
     * The map holds each overlay weakly, so an overlay from a closed replay can be collected. The
     * synchronized wrapper locks each single call, so a button is added at most once per overlay
     * while it lives.
     */
    private static final Map<GuiReplayOverlay, GuiButton> PANELS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Each mapping is registered through key() when the class initialises, before
     * onInitializeClient runs.
     */
    private static final KeyMapping TOGGLE = key("key.replayorbit.toggle", GLFW.GLFW_KEY_F8);
    private static final KeyMapping STOP = key("key.replayorbit.stop", GLFW.GLFW_KEY_F9);
    private static final KeyMapping DIAMETER_UP = key("key.replayorbit.diameter_up", GLFW.GLFW_KEY_RIGHT_BRACKET);
    private static final KeyMapping DIAMETER_DOWN = key("key.replayorbit.diameter_down", GLFW.GLFW_KEY_LEFT_BRACKET);
    private static final KeyMapping HEIGHT_UP = key("key.replayorbit.height_up", GLFW.GLFW_KEY_PAGE_UP);
    private static final KeyMapping HEIGHT_DOWN = key("key.replayorbit.height_down", GLFW.GLFW_KEY_PAGE_DOWN);
    private static final KeyMapping SPEED_UP = key("key.replayorbit.speed_up", GLFW.GLFW_KEY_PERIOD);
    private static final KeyMapping SPEED_DOWN = key("key.replayorbit.speed_down", GLFW.GLFW_KEY_COMMA);
    private static final KeyMapping REVERSE = key("key.replayorbit.reverse", GLFW.GLFW_KEY_SLASH);
    /**
     * Holds the handler the defaults were last applied to. Comparing it with the current handler
     * detects a newly opened replay once per handler.
     */
    private static ReplayHandler replayWithAutoOrbit;
    /**
     * Stays true until the controller starts for the current replay, so a failed start is retried
     * on the next tick.
     */
    private static boolean automaticOrbitPending;
    /**
     * Set while an export runs if the orbit was live when the export began.
     */
    private static boolean resumeOrbitAfterExport;
    /**
     * True when a resume after export failed and the tick loop must keep retrying it.
     */
    private static boolean resumeOrbitAfterExportPending;
    private static EventRegistrations renderEvents;

    /**
     * Registers a keyboard (KEYSYM) mapping in the MISC category with the given default key.
     */
    private static KeyMapping key(String translationKey, int key) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(translationKey, InputConstants.Type.KEYSYM, key, KeyMapping.Category.MISC));
    }

    public static OrbitCameraSettings settings() { return SETTINGS; }

    public static OrbitCameraController controller() { return CONTROLLER; }

    /**
     * Null whenever no replay is open; every caller branches on that.
     */
    public static ReplayHandler replayHandler() { return ReplayModBridge.currentHandler(); }

    @Override
    public void onInitializeClient() {
        // The bridge receives the controller before the render events and the tick callback are
        // registered.
        ReplayModBridge.initialise(CONTROLLER);
        registerRenderEvents();
        ReplayOrbitCommand.register();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ReplayHandler handler = replayHandler();
            if (handler != null) {
                attachReplayPanel(handler);
                // Runs only on the first tick that sees a new handler. It stops any running orbit
                // and sets automaticOrbitPending.
                if (handler != replayWithAutoOrbit) beginAutomaticOrbit(handler);
                // A pending resume after export is handled before the automatic start. The flag
                // stays true while resumeAfterVideoExport keeps returning false.
                if (resumeOrbitAfterExportPending) {
                    resumeOrbitAfterExportPending = !CONTROLLER.resumeAfterVideoExport(handler);
                    if (!resumeOrbitAfterExportPending) LOGGER.info("Live orbit resumed after ReplayMod video export.");
                }
                else if (automaticOrbitPending && CONTROLLER.targets().selectRecordedLocalPlayer(client, handler)) {
                    // The automatic start is tried only after the recorded local player is
                    // selected as the target. If start fails, the pending flag stays set and the
                    // next tick tries again.
                    automaticOrbitPending = !CONTROLLER.start(handler);
                    if (!automaticOrbitPending) LOGGER.info("Automatic orbit started around {} ({}) with diameter 10, height 5 and speed 1 rev/min.", CONTROLLER.targets().displayName(), CONTROLLER.targets().uuid().map(Object::toString).orElse("unknown UUID"));
                }
                else if (!automaticOrbitPending && CONTROLLER.isActive() && !CONTROLLER.isAttachedTo(handler)) CONTROLLER.ensureAttached(handler);
            } else {
                // With no replay open, everything is reset so that the next replay is treated as
                // new.
                replayWithAutoOrbit = null;
                automaticOrbitPending = false;
                resumeOrbitAfterExport = false;
                resumeOrbitAfterExportPending = false;
                if (CONTROLLER.isActive()) CONTROLLER.stop();
            }
            // Every queued click is handled, so two presses in one tick start the orbit and then
            // stop it. start returns false without effect when no replay is open. The keys below
            // change diameter and height in steps of 0.5 within their limits, step the speed, and
            // flip its sign to reverse direction.
            while (TOGGLE.consumeClick()) {
                if (CONTROLLER.isActive()) CONTROLLER.stop();
                else CONTROLLER.start(replayHandler());
            }
            while (STOP.consumeClick()) CONTROLLER.stop();
            while (DIAMETER_UP.consumeClick()) SETTINGS.diameter = OrbitCameraSettings.clamp(SETTINGS.diameter + 0.5, OrbitCameraSettings.MIN_DIAMETER, OrbitCameraSettings.MAX_DIAMETER);
            while (DIAMETER_DOWN.consumeClick()) SETTINGS.diameter = OrbitCameraSettings.clamp(SETTINGS.diameter - 0.5, OrbitCameraSettings.MIN_DIAMETER, OrbitCameraSettings.MAX_DIAMETER);
            while (HEIGHT_UP.consumeClick()) SETTINGS.height = OrbitCameraSettings.clamp(SETTINGS.height + 0.5, OrbitCameraSettings.MIN_HEIGHT, OrbitCameraSettings.MAX_HEIGHT);
            while (HEIGHT_DOWN.consumeClick()) SETTINGS.height = OrbitCameraSettings.clamp(SETTINGS.height - 0.5, OrbitCameraSettings.MIN_HEIGHT, OrbitCameraSettings.MAX_HEIGHT);
            while (SPEED_UP.consumeClick()) CONTROLLER.increaseSpeed();
            while (SPEED_DOWN.consumeClick()) CONTROLLER.decreaseSpeed();
            while (REVERSE.consumeClick()) SETTINGS.revPerMinute *= -1;
            // manualMovement is checked first. hasManualMouseInput runs only when no movement key
            // is held, and each call updates the stored mouse baseline.
            if (CONTROLLER.isActive() && SETTINGS.manualInputBehavior == OrbitCameraSettings.ManualInputBehavior.STOP_ORBIT && (manualMovement(client) || CONTROLLER.hasManualMouseInput())) CONTROLLER.stop();
        });
    }

    /**
     * The registrations object is kept in a static field; both callbacks come from ReplayMod's
     * rendering.
     */
    private static void registerRenderEvents() {
        renderEvents = new EventRegistrations();
        renderEvents.on(ReplayRenderCallback.Pre.EVENT, renderer -> beforeVideoExport());
        renderEvents.on(ReplayRenderCallback.Post.EVENT, renderer -> afterVideoExport());
        renderEvents.register();
    }

    /**
     * Records whether an orbit was live and detaches it, so the export follows the timeline
     * keyframes. Any earlier pending retry is cleared.
     */
    private static void beforeVideoExport() {
        resumeOrbitAfterExport = CONTROLLER.isActive();
        resumeOrbitAfterExportPending = false;
        if (resumeOrbitAfterExport) {
            CONTROLLER.stop();
            LOGGER.info("ReplayMod video export started: live orbit controller detached; timeline keyframes are authoritative.");
        }
    }

    /**
     * Does nothing unless an orbit was live when the export began. The resume does not generate
     * keyframes. With no handler, nothing is left pending; a failed resume with a handler is
     * retried by the tick loop.
     */
    private static void afterVideoExport() {
        if (!resumeOrbitAfterExport) return;
        resumeOrbitAfterExport = false;
        ReplayHandler handler = replayHandler();
        resumeOrbitAfterExportPending = handler != null && !CONTROLLER.resumeAfterVideoExport(handler);
        if (handler != null && !resumeOrbitAfterExportPending) LOGGER.info("Live orbit resumed after ReplayMod video export.");
    }

    /**
     * Overwrites the user's diameter, height, speed, start angle and modes with the 10/5/1
     * defaults. It also saves them to the config, so earlier values are lost.
     */
    private static void beginAutomaticOrbit(ReplayHandler handler) {
        replayWithAutoOrbit = handler;
        automaticOrbitPending = true;
        CONTROLLER.stop();
        SETTINGS.diameter = 10;
        SETTINGS.height = 5;
        SETTINGS.revPerMinute = 1;
        SETTINGS.startAngleDegrees = 0;
        SETTINGS.heightMode = OrbitCameraSettings.HeightMode.RELATIVE_TO_PLAYER;
        SETTINGS.timingMode = OrbitCameraSettings.TimingMode.REPLAY_TIME;
        SETTINGS.manualInputBehavior = OrbitCameraSettings.ManualInputBehavior.IGNORE_MANUAL_INPUT;
        ReplayOrbitConfig.save(SETTINGS);
        LOGGER.info("Replay opened: waiting to begin automatic 10/5/1 orbit around the recorded local player.");
    }

    /**
     * Adds at most one button per overlay; clicking it opens the settings screen over the shared
     * settings object.
     */
    public static void attachReplayPanel(ReplayHandler handler) {
        GuiReplayOverlay overlay = handler.getOverlay();
        if (PANELS.containsKey(overlay)) return;
        GuiButton button = new GuiButton().setSize(105, 20).setI18nLabel("replayorbit.panel.title");
        button.onClick(click -> Minecraft.getInstance().setScreenAndShow(new OrbitCameraScreen(SETTINGS)));
        overlay.topPanel.addElements(null, button);
        PANELS.put(overlay, button);
    }

    /**
     * True while any of the eight movement, jump, sneak, attack or use keys is held.
     */
    private static boolean manualMovement(Minecraft client) {
        return client.options.keyUp.isDown() || client.options.keyDown.isDown() || client.options.keyLeft.isDown() || client.options.keyRight.isDown() ||
                client.options.keyJump.isDown() || client.options.keyShift.isDown() || client.options.keyAttack.isDown() || client.options.keyUse.isDown();
    }
}
