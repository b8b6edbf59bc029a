// Stand-in for the Minecraft client's net.minecraft.client.multiplayer.ClientLevel: the players in the world and its clock.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class ClientLevel extends Level {
	private final List<Player> players = new ArrayList<>();

	public ClientLevel(ResourceKey<Level> dimension) {
		super(dimension);
	}

	public List<Player> players() {
		return this.players;
	}

	public void setClockTime(long ticks) {
		this.clockTime = ticks;
	}

	public void setWeather(float rain, float thunder) {
		this.rainLevel = rain;
		this.thunderLevel = thunder;
	}

	public void tick() {
		// Only advances the clock here; the game's tick also ticks the world border and chunks.
		this.clockTime++;
	}
}
