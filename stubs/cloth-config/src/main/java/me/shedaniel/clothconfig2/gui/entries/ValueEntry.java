// Stand-in for Cloth Config's value-holding list entries (toggle, selector, text and number fields, slider): the
// edited value, its default, its error and tooltip suppliers and its save consumer.
package me.shedaniel.clothconfig2.gui.entries;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.lwjgl.glfw.GLFW;

public class ValueEntry<T> extends AbstractConfigListEntry<T> {
	/** How a click, a typed character or an arrow key changes the value. */
	public enum Kind { TOGGLE, SELECTOR, TEXT, INTEGER, SLIDER }

	private final Kind kind;
	private final Consumer<T> saveConsumer;
	private final Function<T, Optional<Component>> errorSupplier;
	private final Function<T, Optional<Component[]>> tooltipSupplier;
	private final Function<T, Component> textGetter;
	private final T[] options;
	private final int min;
	private final int max;
	private T value;
	private String text;

	public ValueEntry(Kind kind, Component fieldName, T value, Consumer<T> saveConsumer, Function<T, Optional<Component>> errorSupplier,
			Function<T, Optional<Component[]>> tooltipSupplier, Function<T, Component> textGetter, T[] options, int min, int max) {
		super(fieldName);
		this.kind = kind;
		this.value = value;
		this.text = String.valueOf(value);
		this.saveConsumer = saveConsumer;
		this.errorSupplier = errorSupplier;
		this.tooltipSupplier = tooltipSupplier;
		this.textGetter = textGetter;
		this.options = options;
		this.min = min;
		this.max = max;
	}

	@Override
	public T getValue() {
		return this.value;
	}

	@Override
	public Component getValueText() {
		if (this.kind == Kind.TEXT || this.kind == Kind.INTEGER) {
			return Component.literal("[" + this.text + (isFocused() ? "_" : "") + "]");
		}
		return this.textGetter != null ? this.textGetter.apply(this.value) : Component.literal(String.valueOf(this.value));
	}

	@Override
	public void save() {
		if (this.saveConsumer != null) {
			this.saveConsumer.accept(this.value);
		}
	}

	/** A number field that does not parse is an error before the supplier is asked. */
	@Override
	public Optional<Component> getError() {
		if (this.kind == Kind.INTEGER) {
			try {
				int number = Integer.parseInt(this.text.trim());
				if (number < this.min || number > this.max) {
					return Optional.of(Component.literal(number < this.min ? "Value too small! (min: " + this.min + ")" : "Value too large! (max: " + this.max + ")"));
				}
			} catch (NumberFormatException e) {
				return Optional.of(Component.literal("Not a valid number!"));
			}
		}
		return this.errorSupplier == null ? Optional.empty() : this.errorSupplier.apply(this.value);
	}

	@Override
	public Optional<Component[]> getTooltipLines() {
		return this.tooltipSupplier == null ? Optional.empty() : this.tooltipSupplier.apply(this.value);
	}

	@SuppressWarnings("unchecked")
	private void setText(String text) {
		this.text = text;
		if (this.kind == Kind.TEXT) {
			this.value = (T) text;
		} else {
			try {
				this.value = (T) Integer.valueOf(Integer.parseInt(text.trim()));
			} catch (NumberFormatException ignored) {
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void step(int direction) {
		switch (this.kind) {
			case TOGGLE -> this.value = (T) Boolean.valueOf(!(Boolean) this.value);
			case SELECTOR -> {
				int index = java.util.Arrays.asList(this.options).indexOf(this.value);
				this.value = this.options[Math.floorMod(index + direction, this.options.length)];
			}
			case SLIDER -> this.value = (T) Integer.valueOf(Math.max(this.min, Math.min(this.max, (Integer) this.value + direction)));
			default -> { }
		}
		this.text = String.valueOf(this.value);
	}

	/** A click toggles or cycles; on a slider it sets the value at that point of the bar. */
	@Override
	@SuppressWarnings("unchecked")
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		if (!isMouseOver(click.x(), click.y())) {
			return false;
		}
		// A slider here changes only on a click or an arrow key; Cloth Config's slider also
		// follows a mouse drag.
		if (this.kind == Kind.SLIDER) {
			double fraction = (click.x() - getX()) / (double) (getWidth() - 1);
			this.value = (T) Integer.valueOf(this.min + (int) Math.round(fraction * (this.max - this.min)));
			this.text = String.valueOf(this.value);
		} else if (this.kind == Kind.TOGGLE || this.kind == Kind.SELECTOR) {
			step(1);
		}
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		// Only Backspace at the end of the text edits it here; Cloth Config's text and number
		// fields use Minecraft's edit box, with a movable cursor, selection and paste.
		if (this.kind == Kind.TEXT || this.kind == Kind.INTEGER) {
			if (input.key() == GLFW.GLFW_KEY_BACKSPACE && !this.text.isEmpty()) {
				setText(this.text.substring(0, this.text.length() - 1));
				return true;
			}
			return false;
		}
		if (input.key() == GLFW.GLFW_KEY_LEFT || input.key() == GLFW.GLFW_KEY_RIGHT) {
			step(input.key() == GLFW.GLFW_KEY_LEFT ? -1 : 1);
			return true;
		}
		return false;
	}

	@Override
	public boolean charTyped(char character) {
		if (this.kind != Kind.TEXT && this.kind != Kind.INTEGER) {
			return false;
		}
		setText(this.text + character);
		return true;
	}
}
