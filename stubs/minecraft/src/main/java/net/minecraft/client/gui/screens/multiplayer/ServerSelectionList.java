// Stand-in for the Minecraft client's net.minecraft.client.gui.screens.multiplayer.ServerSelectionList: the saved
// servers, then the LAN header and the servers found on the LAN.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.SelectableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class ServerSelectionList extends ObjectSelectionList<ServerSelectionList.Entry> {
	private final JoinMultiplayerScreen screen;
	private final List<OnlineServerEntry> onlineServers = new ArrayList<>();
	private final Entry lanHeader = new LANHeader();
	/**
	 * Nothing in this stub adds to this list, so the LAN part shows only its header; the game
	 * fills it from LAN discovery.
	 */
	private final List<NetworkServerEntry> networkServers = new ArrayList<>();

	public ServerSelectionList(JoinMultiplayerScreen screen, Minecraft minecraft, int width, int height, int y, int itemHeight) {
		super(minecraft, width, height, y, itemHeight);
		this.screen = screen;
	}

	protected void refreshEntries() {
		this.clearEntries();
		this.onlineServers.forEach(this::addEntry);
		this.addEntry(this.lanHeader);
		this.networkServers.forEach(this::addEntry);
	}

	@Override
	public void setSelected(Entry entry) {
		super.setSelected(entry);
		this.screen.onSelectedChange();
	}

	public void updateOnlineServers(ServerList servers) {
		this.onlineServers.clear();
		for (int i = 0; i < servers.size(); i++) {
			this.onlineServers.add(new OnlineServerEntry(this.screen, servers.get(i)));
		}
		this.refreshEntries();
	}

	public abstract static class Entry extends ObjectSelectionList.Entry<Entry> {
		Entry() {
		}

		public abstract void join();

		public abstract boolean matches(Entry entry);
	}

	public static class LANHeader extends Entry {
		@Override
		public void join() {
		}

		@Override
		public boolean matches(Entry entry) {
			return entry instanceof LANHeader;
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
			Minecraft minecraft = Minecraft.getInstance();
			// The game also animates loading dots under this text.
			graphics.centeredText(minecraft.font, Component.translatable("lanServer.scanning"), getContentX() + getWidth() / 2, getContentY() + 6, 0xFFFFFFFF);
		}

		@Override
		public Component getNarration() {
			return Component.translatable("lanServer.scanning");
		}
	}

	public static class NetworkServerEntry extends Entry {
		private final ServerData serverData;

		public NetworkServerEntry(ServerData serverData) {
			this.serverData = serverData;
		}

		/**
		 * Joining a LAN row does nothing here; in the game it connects to the found server.
		 */
		@Override
		public void join() {
		}

		@Override
		public boolean matches(Entry entry) {
			return entry instanceof NetworkServerEntry other && other.serverData.ip.equals(this.serverData.ip);
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
			graphics.text(Minecraft.getInstance().font, this.serverData.name, getContentX() + 32, getContentY() + 1, 0xFFFFFFFF);
		}

		@Override
		public Component getNarration() {
			return Component.literal(this.serverData.name);
		}
	}

	public class OnlineServerEntry extends Entry implements SelectableEntry {
		private final JoinMultiplayerScreen screen;
		private final ServerData serverData;

		protected OnlineServerEntry(JoinMultiplayerScreen screen, ServerData serverData) {
			this.screen = screen;
			this.serverData = serverData;
		}

		public ServerData getServerData() {
			return this.serverData;
		}

		@Override
		public void join() {
			this.screen.connect(this.serverData);
		}

		@Override
		public boolean matches(Entry entry) {
			return entry instanceof OnlineServerEntry other && other.serverData == this.serverData;
		}

		/** Shift+Up/Down moves the server one place in servers.dat. */
		@Override
		public boolean keyPressed(KeyEvent input) {
			if (input.hasShiftDown() && (input.key() == GLFW.GLFW_KEY_UP || input.key() == GLFW.GLFW_KEY_DOWN)) {
				int index = ServerSelectionList.this.onlineServers.indexOf(this);
				int target = index + (input.key() == GLFW.GLFW_KEY_UP ? -1 : 1);
				if (index >= 0 && target >= 0 && target < ServerSelectionList.this.onlineServers.size()) {
					this.screen.getServers().swap(index, target);
					ServerSelectionList.this.updateOnlineServers(this.screen.getServers());
					ServerSelectionList.this.setSelected(ServerSelectionList.this.onlineServers.get(target));
				}
				return true;
			}
			if (input.isSelection()) {
				this.join();
				return true;
			}
			return false;
		}

		@Override
		public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
			ServerSelectionList.this.setSelected(this);
			if (doubled) {
				this.screen.join();
			}
			return true;
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
			Minecraft minecraft = Minecraft.getInstance();
			// Only a placeholder icon, the name and the address are drawn; the game's row also
			// shows the server's own icon, its message of the day, ping and player count.
			graphics.sprite("misc/unknown_server", getContentX(), getContentY(), 32, 32);
			graphics.text(minecraft.font, this.serverData.name, getContentX() + 35, getContentY() + 1, 0xFFFFFFFF);
			graphics.text(minecraft.font, this.serverData.ip, getContentX() + 35, getContentY() + 12, 0xFF808080);
		}

		@Override
		public Component getNarration() {
			return Component.translatable("narrator.select", this.serverData.name);
		}
	}
}
