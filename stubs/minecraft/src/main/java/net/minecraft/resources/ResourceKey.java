// Stand-in for the Minecraft client's net.minecraft.resources.ResourceKey.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
