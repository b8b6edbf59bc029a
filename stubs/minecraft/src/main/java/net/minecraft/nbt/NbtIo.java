// Stand-in for the Minecraft client's net.minecraft.nbt.NbtIo: NBT files with a named root compound, uncompressed (as
// servers.dat) or gzipped (as level.dat).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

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
		try (InputStream in = Files.newInputStream(path)) {
			return read(in);
		}
	}

	/**
	 * No size quota here, unlike the game's readCompressed, which takes an NbtAccounter.
	 */
	public static CompoundTag readCompressed(Path path) throws IOException {
		try (InputStream in = new GZIPInputStream(Files.newInputStream(path))) {
			return read(in);
		}
	}

	private static CompoundTag read(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
		byte type = in.readByte();
		if (type != 10) {
			throw new IOException("Root tag must be a named compound tag");
		}
		in.readUTF();
		return (CompoundTag) Tag.read(type, in, 0);
	}
}
