// Stand-in for the Minecraft client's net.minecraft.client.gui.components.Button: a clickable labelled widget.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.function.Supplier;

public class Button extends AbstractWidget {
	public static final CreateNarration DEFAULT_NARRATION = Supplier::get;
	protected final OnPress onPress;

	protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
		super(x, y, width, height, message);
		// The narration argument is dropped; the game keeps it to build the narration message.
		this.onPress = onPress;
	}

	public static Builder builder(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	public void onPress() {
		this.onPress.onPress(this);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		if (this.active && click.button() == 0 && isMouseOver(click.x(), click.y())) {
			// No click sound is played here, unlike the game.
			onPress();
			return true;
		}
		return false;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		if (this.active && this.visible && isFocused() && input.isSelection()) {
			onPress();
			return true;
		}
		return false;
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		extractDefaultSprite(graphics);
		Minecraft minecraft = Minecraft.getInstance();
		graphics.centeredText(minecraft.font, getMessage(), getX() + this.width / 2, getY() + (this.height - 8) / 2, this.active ? 0xFFFFFFFF : 0xFFA0A0A0);
	}

	protected void extractDefaultSprite(GuiGraphicsExtractor graphics) {
		graphics.sprite(this.active ? "widget/button" : "widget/button_disabled", getX(), getY(), this.width, this.height);
	}

	@FunctionalInterface
	public interface OnPress {
		void onPress(Button button);
	}

	@FunctionalInterface
	public interface CreateNarration {
		Component createNarrationMessage(Supplier<Component> message);
	}

	public static class Builder {
		private final Component message;
		private final OnPress onPress;
		private Tooltip tooltip;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		public Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder bounds(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder tooltip(Tooltip tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		public Button build() {
			Button button = new Button(this.x, this.y, this.width, this.height, this.message, this.onPress, DEFAULT_NARRATION);
			button.setTooltip(this.tooltip);
			return button;
		}
	}
}
