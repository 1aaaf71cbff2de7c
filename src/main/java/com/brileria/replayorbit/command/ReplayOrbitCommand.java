/*
 * Registers the client-side /replayorbit command tree with Fabric. Its subcommands start and stop
 * the orbit through the shared controller, pick a target by name, write numeric settings straight
 * into the shared settings object, flip the orbit direction and report status in chat. Numeric
 * ranges are enforced by Brigadier's argument parsing, so out-of-range values are rejected before
 * any setting changes.
 */
package com.brileria.replayorbit.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.brileria.replayorbit.ReplayOrbitCameraClient;
import com.brileria.replayorbit.camera.OrbitCameraSettings;

import java.util.function.DoubleConsumer;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

/** Client-side /replayorbit command for controlling the orbit camera. */
public final class ReplayOrbitCommand {
  private ReplayOrbitCommand() {}

  public static void register() {
    ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
        ClientCommands.literal("replayorbit")
            .then(ClientCommands.literal("start").executes(context -> start(context.getSource())))
            .then(ClientCommands.literal("stop").executes(context -> {
              ReplayOrbitCameraClient.controller().stop();
              return 1;
            }))
            .then(ClientCommands.literal("target")
                .then(ClientCommands.argument("player", StringArgumentType.word())
                    .executes(context -> {
                      // The target is set by name only; its UUID is filled in later, when the
                      // tracker resolves a matching player.
                      ReplayOrbitCameraClient.controller().targets()
                          .selectByName(StringArgumentType.getString(context, "player"));
                      return 1;
                    })))
            .then(number("diameter", OrbitCameraSettings.MIN_DIAMETER, OrbitCameraSettings.MAX_DIAMETER,
                value -> ReplayOrbitCameraClient.settings().diameter = value))
            .then(number("height", OrbitCameraSettings.MIN_HEIGHT, OrbitCameraSettings.MAX_HEIGHT,
                value -> ReplayOrbitCameraClient.settings().height = value))
            .then(number("speed", OrbitCameraSettings.MIN_SPEED, OrbitCameraSettings.MAX_SPEED,
                value -> ReplayOrbitCameraClient.settings().revPerMinute = value))
            .then(number("angle", 0.0D, 359.0D,
                value -> ReplayOrbitCameraClient.settings().startAngleDegrees = value))
            .then(ClientCommands.literal("reverse").executes(context -> {
              // Negation keeps the value inside the symmetric -10 to 10 speed range; for example,
              // 2.5 becomes -2.5.
              ReplayOrbitCameraClient.settings().revPerMinute *= -1.0D;
              return 1;
            }))
            .then(ClientCommands.literal("status").executes(context -> {
              // The target name shown is "None" when nothing is selected.
              context.getSource().sendFeedback(Component.literal("Orbit: "
                  + (ReplayOrbitCameraClient.controller().isActive() ? "active" : "stopped")
                  + ", target: " + ReplayOrbitCameraClient.controller().targets().displayName()));
              return 1;
            }))));
  }

  /**
   * Builds "<name> <value>" with the min and max carried by the double argument, so the consumer
   * only ever receives an in-range number; "diameter 600" is rejected by the parser.
   */
  private static LiteralArgumentBuilder<FabricClientCommandSource> number(
      String name, double min, double max, DoubleConsumer consumer) {
    return ClientCommands.literal(name)
        .then(ClientCommands.argument("value", DoubleArgumentType.doubleArg(min, max)).executes(context -> {
          consumer.accept(DoubleArgumentType.getDouble(context, "value"));
          return 1;
        }));
  }

  /**
   * On failure it sends a translated error and returns 0 as the Brigadier result; on success it
   * returns 1.
   */
  private static int start(FabricClientCommandSource source) {
    if (!ReplayOrbitCameraClient.controller().start(ReplayOrbitCameraClient.replayHandler())) {
      source.sendError(Component.translatable("replayorbit.error.no_target"));
      return 0;
    }
    return 1;
  }
}
