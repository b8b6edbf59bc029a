// Stand-in for the Minecraft client's net.minecraft.nbt.Tag: one NBT value, read and written in the NBT binary format.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
	byte getId();

	void write(DataOutput out) throws IOException;

	/** Numbers, strings and arrays the stand-in keeps as they are, with their type id. */
	record Value(byte id, Object value) implements Tag {
		@Override
		public byte getId() {
			return this.id;
		}

		@Override
		public void write(DataOutput out) throws IOException {
			switch (this.id) {
				case 1 -> out.writeByte((Byte) this.value);
				case 2 -> out.writeShort((Short) this.value);
				case 3 -> out.writeInt((Integer) this.value);
				case 4 -> out.writeLong((Long) this.value);
				case 5 -> out.writeFloat((Float) this.value);
				case 6 -> out.writeDouble((Double) this.value);
				case 7 -> {
					byte[] bytes = (byte[]) this.value;
					out.writeInt(bytes.length);
					out.write(bytes);
				}
				case 8 -> out.writeUTF((String) this.value);
				case 11 -> {
					int[] ints = (int[]) this.value;
					out.writeInt(ints.length);
					for (int i : ints) {
						out.writeInt(i);
					}
				}
				case 12 -> {
					long[] longs = (long[]) this.value;
					out.writeInt(longs.length);
					for (long l : longs) {
						out.writeLong(l);
					}
				}
				default -> throw new IOException("Unknown tag type " + this.id);
			}
		}
	}

	/**
	 * Only nesting depth is limited here; the game's reader also charges what it reads to an
	 * NbtAccounter quota.
	 */
	static Tag read(byte id, DataInput in, int depth) throws IOException {
		if (depth > 512) {
			throw new IOException("NBT nested too deeply");
		}
		switch (id) {
			case 1: return new Value(id, in.readByte());
			case 2: return new Value(id, in.readShort());
			case 3: return new Value(id, in.readInt());
			case 4: return new Value(id, in.readLong());
			case 5: return new Value(id, in.readFloat());
			case 6: return new Value(id, in.readDouble());
			case 7: {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				return new Value(id, bytes);
			}
			case 8: return new Value(id, in.readUTF());
			case 9: {
				byte elementType = in.readByte();
				int size = in.readInt();
				ListTag list = new ListTag();
				for (int i = 0; i < size; i++) {
					list.add(read(elementType, in, depth + 1));
				}
				return list;
			}
			case 10: {
				CompoundTag compound = new CompoundTag();
				byte type;
				while ((type = in.readByte()) != 0) {
					String name = in.readUTF();
					compound.put(name, read(type, in, depth + 1));
				}
				return compound;
			}
			case 11: {
				int[] ints = new int[in.readInt()];
				for (int i = 0; i < ints.length; i++) {
					ints[i] = in.readInt();
				}
				return new Value(id, ints);
			}
			case 12: {
				long[] longs = new long[in.readInt()];
				for (int i = 0; i < longs.length; i++) {
					longs[i] = in.readLong();
				}
				return new Value(id, longs);
			}
			default: throw new IOException("Unknown tag type " + id);
		}
	}
}
