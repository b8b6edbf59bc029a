// Stand-in for the Minecraft client's net.minecraft.nbt.ListTag: an NBT list of one element type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
	private final List<Tag> list = new ArrayList<>();

	@Override
	public byte getId() {
		return 9;
	}

	@Override
	public void write(DataOutput out) throws IOException {
		out.writeByte(this.list.isEmpty() ? 0 : this.list.get(0).getId());
		out.writeInt(this.list.size());
		for (Tag tag : this.list) {
			tag.write(out);
		}
	}

	public boolean add(Tag tag) {
		return this.list.add(tag);
	}

	public int size() {
		return this.list.size();
	}

	public CompoundTag getCompoundOrEmpty(int index) {
		return index >= 0 && index < this.list.size() && this.list.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
	}

	/**
	 * Prints a Java list form here, unlike the game's SNBT text.
	 */
	@Override
	public String toString() {
		return this.list.toString();
	}
}
