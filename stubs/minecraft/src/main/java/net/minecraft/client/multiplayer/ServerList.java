// Stand-in for the Minecraft client's net.minecraft.client.multiplayer.ServerList: the servers saved in servers.dat.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerList {
	private final Path file;
	private final List<ServerData> servers = new ArrayList<>();

	public ServerList(Minecraft minecraft) {
		this.file = minecraft.gameDirectory.toPath().resolve("servers.dat");
	}

	public void load() {
		this.servers.clear();
		try {
			CompoundTag root = NbtIo.read(this.file);
			if (root == null) {
				return;
			}
			ListTag list = root.getListOrEmpty("servers");
			for (int i = 0; i < list.size(); i++) {
				CompoundTag tag = list.getCompoundOrEmpty(i);
				// Only name and ip are kept; the game also stores icons, texture settings and
				// hidden servers.
				this.servers.add(new ServerData(tag.getStringOr("name", ""), tag.getStringOr("ip", "")));
			}
		} catch (IOException e) {
			System.out.println("Couldn't load server list: " + e.getMessage());
		}
	}

	public void save() {
		ListTag list = new ListTag();
		for (ServerData server : this.servers) {
			CompoundTag tag = new CompoundTag();
			tag.putString("name", server.name);
			tag.putString("ip", server.ip);
			list.add(tag);
		}
		CompoundTag root = new CompoundTag();
		root.put("servers", list);
		try {
			// Written in place; the game writes a temporary file first, then swaps it in.
			NbtIo.write(root, this.file);
		} catch (IOException e) {
			System.out.println("Couldn't save server list: " + e.getMessage());
		}
	}

	public int size() {
		return this.servers.size();
	}

	public ServerData get(int index) {
		return this.servers.get(index);
	}

	public void remove(ServerData server) {
		this.servers.remove(server);
	}

	public void swap(int first, int second) {
		Collections.swap(this.servers, first, second);
		save();
	}
}
