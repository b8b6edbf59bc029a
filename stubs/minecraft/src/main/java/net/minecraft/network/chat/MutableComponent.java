// Stand-in for the Minecraft client's net.minecraft.network.chat.MutableComponent: text, appended siblings and a colour.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
	private final String literal;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private Integer color;

	MutableComponent(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	public MutableComponent append(Component sibling) {
		this.siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String text) {
		return append(Component.literal(text));
	}

	public MutableComponent withColor(int color) {
		this.color = color;
		return this;
	}

	/** The RGB colour set on this text, or null. */
	public Integer getColor() {
		return this.color;
	}

	@Override
	public String getString() {
		StringBuilder text = new StringBuilder(this.literal != null ? this.literal : Language.getInstance().format(this.key, this.args));
		this.siblings.forEach(sibling -> text.append(sibling.getString()));
		return text.toString();
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(this.literal, this.key, this.args);
		copy.siblings.addAll(this.siblings);
		copy.color = this.color;
		return copy;
	}

	/**
	 * Gives the display text here; the game's components print a debug form of their contents,
	 * style and siblings.
	 */
	@Override
	public String toString() {
		return getString();
	}
}
