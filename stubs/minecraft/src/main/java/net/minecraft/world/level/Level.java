// Stand-in for the Minecraft client's net.minecraft.world.level.Level: the clock, sky darkness and weather of a level.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Level {
	public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.withDefaultNamespace("overworld"));
	private final ResourceKey<Level> dimension;
	protected long clockTime;
	protected float rainLevel;
	protected float thunderLevel;

	public Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public ResourceKey<Level> dimension() {
		return this.dimension;
	}

	public long getDefaultClockTime() {
		return this.clockTime;
	}

	public long getOverworldClockTime() {
		return this.clockTime;
	}

	/** 0 at noon in clear weather up to 11 at night, darker with rain and thunder. */
	public int getSkyDarken() {
		float angle = ((getDefaultClockTime() % 24000L) / 24000.0F - 0.25F) * 6.2831855F;
		float light = 1.0F - Math.max(0.0F, Math.min(1.0F, 1.0F - ((float) Math.cos(angle) * 2.0F + 0.5F)));
		light *= 1.0F - getRainLevel(1.0F) * 5.0F / 16.0F;
		light *= 1.0F - getThunderLevel(1.0F) * 5.0F / 16.0F;
		return (int) ((1.0F - light) * 11.0F);
	}

	public float getRainLevel(float partialTick) {
		return this.rainLevel;
	}

	public float getThunderLevel(float partialTick) {
		return this.thunderLevel;
	}
}
