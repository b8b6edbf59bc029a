// Stand-in for the Minecraft client's net.minecraft.client.input.MouseButtonEvent: a click at a screen position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
