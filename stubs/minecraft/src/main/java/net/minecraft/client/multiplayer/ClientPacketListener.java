// Stand-in for the Minecraft client's net.minecraft.client.multiplayer.ClientPacketListener: the connection's tab list.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
	private final Map<UUID, PlayerInfo> playerInfo = new LinkedHashMap<>();

	/**
	 * The game fills this map from server packets; here entries come only through addPlayer.
	 */
	public void addPlayer(PlayerInfo info) {
		this.playerInfo.put(info.getProfile().id(), info);
	}

	public PlayerInfo getPlayerInfo(UUID id) {
		return this.playerInfo.get(id);
	}

	public PlayerInfo getPlayerInfoIgnoreCase(String name) {
		return this.playerInfo.values().stream().filter(info -> info.getProfile().name().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	public Collection<PlayerInfo> getOnlinePlayers() {
		return this.playerInfo.values();
	}
}
