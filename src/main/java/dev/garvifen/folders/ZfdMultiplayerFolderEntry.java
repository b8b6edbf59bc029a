/*
 * A folder row in the multiplayer server list that owns an ordered list of child entries and a
 * link to its parent folder, so folders form a tree the list can navigate. Clicking selects the
 * row, and a double-click or a selection key opens it through the list's setCurrentFolder.
 * Shift+Up/Down swaps the row with its neighbour in the list's current entries. On every render a
 * '+' button is placed that moves the list's selected entry into this folder; it is enabled only
 * when the move would not put a folder inside itself or one of its descendants. The list is cast
 * to ZfdMultiplayerFolderList throughout, so it must implement that interface.
 */
package dev.garvifen.folders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.gui.screens.multiplayer.ZfdServerSelectionEntryBridge;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ZfdMultiplayerFolderEntry extends ZfdServerSelectionEntryBridge implements ZfdMultiplayerNamedEntry {
	private final ServerSelectionList list;
	private final JoinMultiplayerScreen screen;
	/**
	 * Children in display order. entries() returns this same mutable list, so callers edit it in
	 * place.
	 */
	private final List<ServerSelectionList.Entry> entries = new ArrayList<>();
	private final Button moveIntoButton;
	private ZfdMultiplayerFolderEntry parent;
	private String name;

	public ZfdMultiplayerFolderEntry(ServerSelectionList list, JoinMultiplayerScreen screen, ZfdMultiplayerFolderEntry parent, String name) {
		this.list = list;
		this.screen = screen;
		this.parent = parent;
		// The name is trimmed, and a null or blank name becomes the translated unnamed label.
		this.name = ZfdPlayFolders.cleanFolderName(name);
		this.moveIntoButton = Button.builder(Component.literal("+"), button -> ((ZfdMultiplayerFolderList) list).garvifen$moveSelectedInto(this))
				.width(20)
			.tooltip(Tooltip.create(Component.translatable("text.garvifen.folders.move_here")))
				.build();
	}

	public ZfdMultiplayerFolderEntry parent() {
		return this.parent;
	}

	public void parent(ZfdMultiplayerFolderEntry parent) {
		this.parent = parent;
	}

	public List<ServerSelectionList.Entry> entries() {
		return this.entries;
	}

	@Override
	public String garvifen$type() {
		return ZfdPlayFolders.TYPE_FOLDER;
	}

	@Override
	public String garvifen$name() {
		return this.name;
	}

	@Override
	public void garvifen$setName(String name) {
		this.name = ZfdPlayFolders.cleanFolderName(name);
	}

	@Override
	public boolean matches(ServerSelectionList.Entry entry) {
		// Folders match by name alone, so two folders with the same name under different parents
		// count as a match.
		return entry instanceof ZfdMultiplayerFolderEntry other && other.name.equals(this.name);
	}

	@Override
	public void join() {
		((ZfdMultiplayerFolderList) this.list).garvifen$setCurrentFolder(this);
	}

	@Override
	public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
		Minecraft client = Minecraft.getInstance();
		int y = this.getContentY();
		int x = this.getContentX();
		graphics.text(client.font, Component.literal("[Folder] " + this.name), x + 4, y + 1, -1);
		graphics.text(client.font, Component.translatable("text.garvifen.folders.folder_entries", this.entries.size()), x + 4, y + 12, -8355712);
		// The button is placed on each render because the row's content origin is only read here,
		// from getContentX and getContentY.
		this.moveIntoButton.setPosition(x + 230, y + 6);
		this.moveIntoButton.active = this.canMoveSelectedHere();
		this.moveIntoButton.extractRenderState(graphics, mouseX, mouseY, tickDelta);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		// The button gets the click first, so pressing '+' does not also select or open this
		// folder.
		if (this.moveIntoButton.mouseClicked(click, doubled)) {
			return true;
		}

		this.list.setSelected(this);
		if (doubled) {
			this.join();
			return true;
		}

		return false;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		ZfdMultiplayerFolderList folders = (ZfdMultiplayerFolderList) this.list;
		// indexOf gives -1 when this row is not in the current view, and that disables the
		// reordering below.
		int index = folders.garvifen$currentEntries().indexOf(this);
		if (input.isSelection()) {
			this.join();
			return true;
		}

		if (input.hasShiftDown() && index >= 0) {
			// The bounds stop the first row from moving up and the last row from moving down. For
			// example, with 3 entries a row at index 2 ignores Down, because 2 < 2 is false.
			if (input.key() == ZfdPlayFolders.KEY_UP && index > 0) {
				folders.garvifen$swapEntries(index, index - 1);
				return true;
			}

			if (input.key() == ZfdPlayFolders.KEY_DOWN && index < folders.garvifen$currentEntries().size() - 1) {
				folders.garvifen$swapEntries(index, index + 1);
				return true;
			}
		}

		return super.keyPressed(input);
	}

	@Override
	public Component getNarration() {
		return Component.translatable("narrator.select", this.name);
	}

	private boolean canMoveSelectedHere() {
		ServerSelectionList.Entry selected = this.list.getSelected();
		// The button stays off when nothing is selected, when this folder itself is selected, or
		// when the LAN header row is selected.
		return selected != null && selected != this && !(selected instanceof ServerSelectionList.LANHeader) && !containsFolder(this, selected);
	}

	/**
	 * Walks from the target folder up through its parents. Meeting the moving folder means the
	 * target is that folder or lies inside it, so the move would create a cycle. For example,
	 * moving A into B, where B's parent is A, returns true.
	 */
	private static boolean containsFolder(ZfdMultiplayerFolderEntry folder, ServerSelectionList.Entry selected) {
		if (selected instanceof ZfdMultiplayerFolderEntry movingFolder) {
			ZfdMultiplayerFolderEntry cursor = folder;
			while (cursor != null) {
				if (cursor == movingFolder) {
					return true;
				}

				cursor = cursor.parent();
			}
		}

		return false;
	}
}
