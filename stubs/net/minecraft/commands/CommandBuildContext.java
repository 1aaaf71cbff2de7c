// Stand-in for the game's command build context, which client command registration hands on.
package net.minecraft.commands;

public interface CommandBuildContext {
}
