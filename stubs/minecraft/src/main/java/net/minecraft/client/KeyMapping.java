// Stand-in for the Minecraft client's net.minecraft.client.KeyMapping: a named key with its held state and queued clicks.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

public class KeyMapping {
	private final String name;
	private final int defaultKey;
	private final Category category;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, int defaultKey, Category category) {
		this.name = name;
		this.defaultKey = defaultKey;
		this.category = category;
	}

	public String getName() {
		return this.name;
	}

	public boolean isDown() {
		return this.isDown;
	}

	/** A press queues one click; a release only lifts the key. */
	public void setDown(boolean down) {
		if (down && !this.isDown) {
			this.clickCount++;
		}
		this.isDown = down;
	}

	public boolean consumeClick() {
		if (this.clickCount == 0) {
			return false;
		}
		this.clickCount--;
		return true;
	}

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}
}
