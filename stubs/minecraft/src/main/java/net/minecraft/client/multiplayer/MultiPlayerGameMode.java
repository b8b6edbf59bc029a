// Stand-in for the Minecraft client's net.minecraft.client.multiplayer.MultiPlayerGameMode: the local player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
	private GameType localPlayerMode = GameType.SURVIVAL;

	public GameType getPlayerMode() {
		return this.localPlayerMode;
	}

	public void setLocalMode(GameType mode) {
		this.localPlayerMode = mode;
	}
}
