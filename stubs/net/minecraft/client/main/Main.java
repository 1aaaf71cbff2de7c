// Stand-in for the game client (the game with Fabric Loader): it loads the mods on the class path,
// plays replays through the ReplayMod stand-in and takes one console command a line from standard
// input. Usage: Main GAME_DIRECTORY; the system property replaymod.version sets ReplayMod's version.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.replaymod.lib.de.johni0702.minecraft.gui.element.GuiButton;
import com.replaymod.render.events.ReplayRenderCallback;
import com.replaymod.render.rendering.VideoRenderer;
import com.replaymod.replay.ReplayHandler;
import com.replaymod.replay.ReplayModReplay;
import com.replaymod.replay.camera.CameraEntity;
import com.replaymod.simplepathing.ReplayModSimplePathing;
import com.replaymod.simplepathing.SPTimeline;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public final class Main {
    private static final long TICK_NANOS = 50_000_000L;
    private final Minecraft minecraft;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source = new FabricClientCommandSource();
    private final VideoRenderer export = new VideoRenderer();
    private long nextTick = System.nanoTime();

    /**
     * Reads one command per line from standard input until it ends, whereas the game's main parses
     * launch options and opens a window.
     */
    public static void main(String[] args) throws IOException {
        // The log shares standard output with the chat, so the two stay in order; Maven's -q must
        // not silence it.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        Main client = new Main(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                client.execute(line.trim());
            } catch (CommandSyntaxException exception) {
                client.source.sendError(Component.literal(exception.getMessage()));
            } catch (IOException | RuntimeException exception) {
                System.out.println("Cannot do '" + line.trim() + "': " + exception.getMessage());
            }
        }
    }

    private Main(File gameDirectory) {
        minecraft = new Minecraft(gameDirectory);
        ReplayModReplay.instance = new ReplayModReplay();
        ReplayModSimplePathing.instance = new ReplayModSimplePathing();
        // Only the client entrypoints run, while Fabric Loader runs each mod's main entrypoints
        // before the client ones.
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        // Fired once at start in this stub, whereas Fabric API fires it each time the client
        // receives a server's command tree on joining.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {});
    }

    private void execute(String line) throws IOException, CommandSyntaxException {
        if (line.startsWith("/")) {
            dispatcher.execute(line.substring(1), source);
            return;
        }
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "open" -> ReplayModSimplePathing.instance.setReplay(ReplayModReplay.instance.startReplay(Path.of(rest)));
            case "close" -> {
                ReplayModReplay.instance.closeReplay();
                ReplayModSimplePathing.instance.setReplay(null);
            }
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "pause" -> replay().getReplaySender().setPaused(true);
            case "play" -> replay().getReplaySender().setPaused(false);
            case "seek" -> replay().getReplaySender().jumpTo(Integer.parseInt(rest));
            case "press" -> key(rest).click();
            case "hold" -> key(rest).setDown(true);
            case "release" -> key(rest).setDown(false);
            case "mouse" -> {
                double[] at = numbers(rest, 2);
                minecraft.mouseHandler.setPosition(at[0], at[1]);
            }
            case "camera" -> {
                double[] at = numbers(rest, 3);
                replay().getCameraEntity().setCameraPosition(at[0], at[1], at[2]);
            }
            case "click" -> click(rest);
            case "type" -> type(rest);
            case "escape" -> {
                if (minecraft.screen != null) minecraft.screen.onClose();
            }
            case "export" -> {
                if (rest.equals("start")) ReplayRenderCallback.Pre.EVENT.invoker().beforeRendering(export);
                else if (rest.equals("end")) ReplayRenderCallback.Post.EVENT.invoker().afterRendering(export);
                else throw new IllegalArgumentException("say 'export start' or 'export end'");
            }
            case "show" -> show();
            case "keyframes" -> keyframes();
            default -> System.out.println("Unknown command '" + words[0] + "'");
        }
    }

    /** Each tick plays 50 ms of the replay and fires END_CLIENT_TICK; one frame follows it. */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            nextTick = Math.max(nextTick, System.nanoTime());
            // Waits until the next 50 ms mark. A late tick takes the current time as its start, so
            // ticks that fall behind are not made up in a burst.
            LockSupport.parkNanos(nextTick - System.nanoTime());
            nextTick += TICK_NANOS;
            if (ReplayModReplay.instance.getReplayHandler() != null) ReplayModReplay.instance.getReplayHandler().getReplaySender().tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
            ReplayHandler replay = ReplayModReplay.instance.getReplayHandler();
            // The camera controller is updated once per tick with 1.0 in this stub, where
            // ReplayMod updates it every rendered frame with the partial ticks passed.
            if (replay != null && replay.getCameraEntity().getCameraController() != null) replay.getCameraEntity().getCameraController().update(1.0F);
        }
    }

    private ReplayHandler replay() {
        ReplayHandler replay = ReplayModReplay.instance.getReplayHandler();
        if (replay == null) throw new IllegalStateException("no replay is open");
        return replay;
    }

    private KeyMapping key(String name) {
        return minecraft.options.keyMappings.stream().filter(key -> key.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key mapping '" + name + "'"));
    }

    private static double[] numbers(String text, int count) {
        String[] words = text.split("\\s+");
        if (words.length != count) throw new IllegalArgumentException(count + " numbers are needed");
        double[] numbers = new double[count];
        for (int i = 0; i < count; i++) numbers[i] = Double.parseDouble(words[i]);
        return numbers;
    }

    private void click(String label) {
        if (minecraft.screen != null) {
            for (AbstractWidget widget : minecraft.screen.children()) {
                if (widget instanceof Button button && button.getMessage().getString().equals(label)) {
                    button.onPress();
                    return;
                }
            }
        } else if (ReplayModReplay.instance.getReplayHandler() != null) {
            for (GuiButton button : replay().getOverlay().topPanel.getChildren()) {
                if (button.getLabel().equals(label)) {
                    button.click();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no button '" + label + "'");
    }

    private void type(String labelAndText) {
        if (minecraft.screen != null) {
            for (AbstractWidget widget : minecraft.screen.children()) {
                String label = widget.getMessage().getString() + " ";
                if (widget instanceof EditBox field && labelAndText.startsWith(label)) {
                    field.setValue(labelAndText.substring(label.length()));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no field for '" + labelAndText + "'");
    }

    private void show() {
        ReplayHandler replay = ReplayModReplay.instance.getReplayHandler();
        if (replay == null) {
            System.out.println("no replay open");
        } else {
            System.out.println("replay " + replay.getReplaySender().currentTimeStamp() + " ms, " + (replay.getReplaySender().paused() ? "paused" : "playing"));
            CameraEntity camera = replay.getCameraEntity();
            System.out.printf(Locale.ROOT, "camera %.3f %.3f %.3f yaw %.2f pitch %.2f controller %s%n", camera.getX(), camera.getY(), camera.getZ(), camera.getYaw(),
                    camera.getPitch(), camera.getCameraController() == null ? "none" : camera.getCameraController().getClass().getSimpleName());
        }
        if (minecraft.screen == null) return;
        System.out.println("screen " + minecraft.screen.getTitle().getString());
        for (AbstractWidget widget : minecraft.screen.children()) {
            String text = widget.getMessage().getString();
            if (widget instanceof EditBox field) System.out.printf("  field %s: %s (colour %06X)%n", text, field.getValue(), field.getTextColor());
            else System.out.println((widget instanceof Button ? "  button " : "  text ") + text);
        }
    }

    private void keyframes() {
        SPTimeline timeline = ReplayModSimplePathing.instance.getCurrentTimeline();
        if (timeline == null) throw new IllegalStateException("no replay is open");
        System.out.println(timeline.getPositionKeyframes().size() + " position keyframes, " + timeline.getTimeKeyframes().size() + " time keyframes");
        timeline.getPositionKeyframes().forEach((time, p) -> System.out.printf(Locale.ROOT, "position %d ms: %.3f %.3f %.3f yaw %.2f pitch %.2f%n", time, p[0], p[1], p[2], p[3], p[4]));
        timeline.getTimeKeyframes().forEach((time, replayTime) -> System.out.println("time " + time + " ms: replay " + replayTime + " ms"));
    }
}
