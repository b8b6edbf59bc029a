// Stand-in for the Minecraft client's net.minecraft.nbt.NbtIo: uncompressed NBT files with a named root compound.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
	private NbtIo() {
	}

	public static void write(CompoundTag tag, Path path) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
			out.writeByte(tag.getId());
			out.writeUTF("");
			tag.write(out);
		}
	}

	/** Null when the file does not exist. */
	public static CompoundTag read(Path path) throws IOException {
		if (!Files.exists(path)) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
			byte type = in.readByte();
			if (type != 10) {
				throw new IOException("Root tag must be a named compound tag");
			}
			in.readUTF();
			return (CompoundTag) Tag.read(type, in, 0);
		}
	}
}
