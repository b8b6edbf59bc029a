// Stand-in for the Minecraft client's net.minecraft.world.item.ItemStack: an item, a count and its damage.
package net.minecraft.world.item;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0, 0, 0);
	private final Item item;
	private final int count;
	private final int maxDamage;
	private final int damage;

	public ItemStack(Item item, int count, int maxDamage, int damage) {
		this.item = item;
		this.count = count;
		this.maxDamage = maxDamage;
		this.damage = damage;
	}

	public String getItemId() {
		return this.item.toString();
	}

	public boolean isEmpty() {
		return this.count <= 0 || this.item == Items.AIR;
	}

	public int getCount() {
		return this.count;
	}

	/**
	 * Only max damage counts here; the game's check also rejects unbreakable items.
	 */
	public boolean isDamageableItem() {
		return this.maxDamage > 0;
	}

	public int getMaxDamage() {
		return this.maxDamage;
	}

	public int getDamageValue() {
		return this.damage;
	}

	public boolean is(Item item) {
		return this.item == item;
	}

	@Override
	public String toString() {
		return this.count + " " + this.item;
	}
}
