// Stand-in for the Minecraft client's net.minecraft.client.multiplayer.PlayerInfo: a tab-list entry with its latency.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
	private final GameProfile profile;
	private int latency;

	public PlayerInfo(GameProfile profile, int latency) {
		this.profile = profile;
		this.latency = latency;
	}

	public GameProfile getProfile() {
		return this.profile;
	}

	public int getLatency() {
		return this.latency;
	}

	public void setLatency(int latency) {
		this.latency = latency;
	}
}
