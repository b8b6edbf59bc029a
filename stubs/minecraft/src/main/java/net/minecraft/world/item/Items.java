// Stand-in for the Minecraft client's net.minecraft.world.item.Items: the items that code names.
package net.minecraft.world.item;

public final class Items {
	public static final Item AIR = Item.byId("air");
	public static final Item SHIELD = Item.byId("shield");

	private Items() {
	}
}
