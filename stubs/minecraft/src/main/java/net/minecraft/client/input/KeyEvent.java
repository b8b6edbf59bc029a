// Stand-in for the Minecraft client's net.minecraft.client.input.KeyEvent: a key press with its GLFW modifiers.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) {
	public boolean hasShiftDown() {
		return (this.modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
	}

	/** Enter, keypad Enter and Space choose the focused element. */
	public boolean isSelection() {
		return this.key == GLFW.GLFW_KEY_ENTER || this.key == GLFW.GLFW_KEY_SPACE || this.key == GLFW.GLFW_KEY_KP_ENTER;
	}

	public boolean isEscape() {
		return this.key == GLFW.GLFW_KEY_ESCAPE;
	}
}
