// Stand-in for the Minecraft client's net.minecraft.world.item.Item: an item type, one instance per id as in the game's
// item registry (an id the game knows is made on its first use here).
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Item {
	private static final Map<String, Item> BY_ID = new ConcurrentHashMap<>();
	private final String id;

	private Item(String id) {
		this.id = id;
	}

	/** The item of an id, with "minecraft:" assumed when the namespace is left out, as the game's commands do. */
	public static Item byId(String id) {
		return BY_ID.computeIfAbsent(id.contains(":") ? id : "minecraft:" + id, Item::new);
	}

	@Override
	public String toString() {
		return this.id;
	}
}
