// Stand-in for the Minecraft client's net.minecraft.world.level.storage.LevelSummary: a world folder in saves/.
package net.minecraft.world.level.storage;

public class LevelSummary implements Comparable<LevelSummary> {
	private final String levelId;
	private final String levelName;
	private final long lastPlayed;

	public LevelSummary(String levelId, String levelName, long lastPlayed) {
		this.levelId = levelId;
		this.levelName = levelName;
		this.lastPlayed = lastPlayed;
	}

	public String getLevelId() {
		return this.levelId;
	}

	public String getLevelName() {
		return this.levelName;
	}

	public long getLastPlayed() {
		return this.lastPlayed;
	}

	/** Most recently played first, then by id. */
	@Override
	public int compareTo(LevelSummary other) {
		if (this.lastPlayed != other.lastPlayed) {
			return this.lastPlayed < other.lastPlayed ? 1 : -1;
		}
		return this.levelId.compareTo(other.levelId);
	}
}
