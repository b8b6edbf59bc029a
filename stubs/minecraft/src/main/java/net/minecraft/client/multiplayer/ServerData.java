// Stand-in for the Minecraft client's net.minecraft.client.multiplayer.ServerData: a saved server.
package net.minecraft.client.multiplayer;

public class ServerData {
	public String name;
	public String ip;

	public ServerData(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}
}
