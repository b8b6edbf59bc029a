// Stand-in for the Minecraft client's net.minecraft.world.level.storage.LevelStorageSource: scans saves/ for worlds.
// A world is a folder; its name and last-played time come from its gzipped level.dat (Data.LevelName,
// Data.LastPlayed) when present, else the folder name and the folder's modification time.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class LevelStorageSource {
	private final Path savesDir;

	public LevelStorageSource(Path savesDir) {
		this.savesDir = savesDir;
	}

	public List<LevelSummary> loadLevelSummaries() {
		List<LevelSummary> levels = new ArrayList<>();
		if (!Files.isDirectory(this.savesDir)) {
			return levels;
		}
		try (Stream<Path> dirs = Files.list(this.savesDir)) {
			for (Path dir : dirs.filter(Files::isDirectory).toList()) {
				String id = dir.getFileName().toString();
				String name = id;
				long lastPlayed = Files.getLastModifiedTime(dir).toMillis();
				CompoundTag level = Files.exists(dir.resolve("level.dat")) ? NbtIo.readCompressed(dir.resolve("level.dat")) : null;
				if (level != null && level.get("Data") instanceof CompoundTag data) {
					name = data.getStringOr("LevelName", name);
					lastPlayed = data.getLongOr("LastPlayed", lastPlayed);
				}
				levels.add(new LevelSummary(id, name, lastPlayed));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot list " + this.savesDir, e);
		}
		levels.sort(null);
		return levels;
	}
}
