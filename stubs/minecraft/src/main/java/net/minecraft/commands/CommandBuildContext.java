// Stand-in for the Minecraft client's net.minecraft.commands.CommandBuildContext: registry access for command arguments.
package net.minecraft.commands;

public interface CommandBuildContext {
}
