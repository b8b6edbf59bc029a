// Stand-in for the Minecraft client's net.minecraft.world.item.ItemStack: an item id, a count and its damage.
package net.minecraft.world.item;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0, 0, 0);
	private final String item;
	private final int count;
	private final int maxDamage;
	private final int damage;

	public ItemStack(String item, int count, int maxDamage, int damage) {
		this.item = item;
		this.count = count;
		this.maxDamage = maxDamage;
		this.damage = damage;
	}

	public String getItemId() {
		return this.item;
	}

	public boolean isEmpty() {
		return this.count <= 0 || "minecraft:air".equals(this.item);
	}

	public int getCount() {
		return this.count;
	}

	public boolean isDamageableItem() {
		return this.maxDamage > 0;
	}

	public int getMaxDamage() {
		return this.maxDamage;
	}

	public int getDamageValue() {
		return this.damage;
	}

	public boolean is(String item) {
		return this.item.equals(item);
	}

	@Override
	public String toString() {
		return this.count + " " + this.item;
	}
}
