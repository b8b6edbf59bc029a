// Stand-in for the Minecraft client's net.minecraft.nbt.CompoundTag: named NBT values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	@Override
	public byte getId() {
		return 10;
	}

	@Override
	public void write(DataOutput out) throws IOException {
		for (Map.Entry<String, Tag> entry : this.tags.entrySet()) {
			out.writeByte(entry.getValue().getId());
			out.writeUTF(entry.getKey());
			entry.getValue().write(out);
		}
		out.writeByte(0);
	}

	public Tag put(String key, Tag tag) {
		return this.tags.put(key, tag);
	}

	public Tag get(String key) {
		return this.tags.get(key);
	}

	public void putString(String key, String value) {
		put(key, new Value((byte) 8, value));
	}

	public void putBoolean(String key, boolean value) {
		put(key, new Value((byte) 1, (byte) (value ? 1 : 0)));
	}

	public void putLong(String key, long value) {
		put(key, new Value((byte) 4, value));
	}

	public String getStringOr(String key, String fallback) {
		return this.tags.get(key) instanceof Value value && value.id() == 8 ? (String) value.value() : fallback;
	}

	/** Any number other than zero is true. */
	public boolean getBooleanOr(String key, boolean fallback) {
		return this.tags.get(key) instanceof Value value && value.value() instanceof Number number ? number.longValue() != 0 : fallback;
	}

	public long getLongOr(String key, long fallback) {
		return this.tags.get(key) instanceof Value value && value.value() instanceof Number number ? number.longValue() : fallback;
	}

	public ListTag getListOrEmpty(String key) {
		return this.tags.get(key) instanceof ListTag list ? list : new ListTag();
	}

	/**
	 * Prints the Java map form here, not the SNBT text the game's tags print.
	 */
	@Override
	public String toString() {
		return this.tags.toString();
	}
}
