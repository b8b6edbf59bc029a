// Stand-in for the Minecraft client's net.minecraft.client.gui.components.events.GuiEventListener: input handlers.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Unlike the game's interface, no release or drag handlers are declared here.
 */
public interface GuiEventListener {
	default boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		return false;
	}

	default boolean keyPressed(KeyEvent input) {
		return false;
	}

	default boolean charTyped(char character) {
		return false;
	}

	default boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		return false;
	}

	default boolean isMouseOver(double x, double y) {
		return false;
	}

	void setFocused(boolean focused);

	boolean isFocused();
}
