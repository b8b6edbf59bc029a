// Stand-in for the Minecraft client's net.minecraft.client.gui.components.EditBox: a one-line text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
		if (this.responder != null) {
			this.responder.accept(this.value);
		}
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	/** A click on the field focuses it. */
	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		return this.active && isMouseOver(click.x(), click.y());
	}

	@Override
	public boolean charTyped(char character) {
		if (!isFocused() || !this.active || this.value.length() >= this.maxLength) {
			return false;
		}
		setValue(this.value + character);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		if (isFocused() && input.key() == GLFW.GLFW_KEY_BACKSPACE && !this.value.isEmpty()) {
			setValue(this.value.substring(0, this.value.length() - 1));
			return true;
		}
		return false;
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, 0xFF000000);
		graphics.text(this.font, "[" + this.value + (isFocused() ? "_" : "") + "]", getX() + 4, getY() + (this.height - 8) / 2, 0xFFE0E0E0);
	}
}
