// Stand-in for the Minecraft client's net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen: the server
// list from servers.dat with its buttons.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
	private final Screen lastScreen;
	protected ServerSelectionList serverSelectionList;
	private ServerList servers;
	private Button selectButton;
	private Button editButton;
	private Button deleteButton;
	private boolean initedOnce;

	public JoinMultiplayerScreen(Screen lastScreen) {
		super(Component.translatable("multiplayer.title"));
		this.lastScreen = lastScreen;
	}

	/** The server list and its selection are made the first time and kept when the screen is shown again. */
	@Override
	protected void init() {
		// The game's screen also starts LAN discovery and server pinging here and stops them in
		// removed; this stub does neither.
		if (!this.initedOnce) {
			this.initedOnce = true;
			this.servers = new ServerList(this.minecraft);
			this.servers.load();
			this.serverSelectionList = new ServerSelectionList(this, this.minecraft, this.width, this.height - 96, 32, 36);
			this.serverSelectionList.updateOnlineServers(this.servers);
		}
		this.addRenderableWidget(this.serverSelectionList);
		this.selectButton = this.addRenderableWidget(Button.builder(Component.translatable("selectServer.select"), button -> this.join()).bounds(this.width / 2 - 154, this.height - 52, 100, 20).build());
		// Direct Connection, Add Server and Edit do nothing when pressed here; in the game they
		// open their own screens.
		this.addRenderableWidget(Button.builder(Component.translatable("selectServer.direct"), button -> { }).bounds(this.width / 2 - 50, this.height - 52, 100, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("selectServer.add"), button -> { }).bounds(this.width / 2 + 54, this.height - 52, 100, 20).build());
		this.editButton = this.addRenderableWidget(Button.builder(Component.translatable("selectServer.edit"), button -> { }).bounds(this.width / 2 - 154, this.height - 28, 70, 20).build());
		this.deleteButton = this.addRenderableWidget(Button.builder(Component.translatable("selectServer.delete"), button -> {
			if (this.serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry entry) {
				this.minecraft.gui.setScreen(new ConfirmScreen(this::deleteCallback, Component.translatable("selectServer.deleteQuestion"),
						Component.translatable("selectServer.deleteWarning", entry.getServerData().name), Component.translatable("selectServer.deleteButton"), CommonComponents.GUI_CANCEL));
			}
		}).bounds(this.width / 2 - 74, this.height - 28, 70, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("selectServer.refresh"), button -> this.minecraft.gui.setScreen(new JoinMultiplayerScreen(this.lastScreen))).bounds(this.width / 2 + 4, this.height - 28, 70, 20).build());
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, button -> this.onClose()).bounds(this.width / 2 + 80, this.height - 28, 75, 20).build());
		this.onSelectedChange();
	}

	/** Shown again or resized: the widgets are built again around the kept list. */
	@Override
	protected void repositionElements() {
		super.repositionElements();
	}

	private void deleteCallback(boolean confirmed) {
		if (confirmed && this.serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry entry) {
			this.servers.remove(entry.getServerData());
			this.servers.save();
			this.serverSelectionList.setSelected(null);
			this.serverSelectionList.updateOnlineServers(this.servers);
		}
		this.minecraft.gui.setScreen(this);
	}

	ServerList getServers() {
		return this.servers;
	}

	public void join() {
		if (this.serverSelectionList.getSelected() != null) {
			this.serverSelectionList.getSelected().join();
		}
	}

	void connect(ServerData server) {
		this.minecraft.connectToServer(server);
	}

	protected void onSelectedChange() {
		if (this.selectButton == null) {
			return;
		}
		// Only a saved server enables Join here; the game also enables Join for a server found on
		// the LAN and keeps Edit and Delete for saved servers.
		boolean server = this.serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry;
		this.selectButton.active = server;
		this.editButton.active = server;
		this.deleteButton.active = server;
	}

	@Override
	public void onClose() {
		this.minecraft.gui.setScreen(this.lastScreen);
	}

	@Override
	public void removed() {
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
	}
}
