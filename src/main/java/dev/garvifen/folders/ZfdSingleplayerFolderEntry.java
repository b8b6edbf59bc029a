/*
 * A folder row in the world selection list with two child lists, one for nested folders and labels
 * and one for world entries, plus a parent link that forms the folder tree. Clicking selects the
 * row, and a double-click or a selection key makes it the list's current folder. Shift+Up/Down
 * swaps it only among the current synthetic entries. On each render a '+' button moves the list's
 * selected entry into this folder; the button is disabled when that entry is this folder or one of
 * its ancestors. The list is cast to ZfdWorldFolderList throughout, so it must implement that
 * interface.
 */
package dev.garvifen.folders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ZfdSingleplayerFolderEntry extends WorldSelectionList.Entry implements ZfdSingleplayerNamedEntry {
	private final WorldSelectionList list;
	private final SelectWorldScreen screen;
	/**
	 * Folders and labels in display order. Worlds are kept apart in worldEntries, and both getters
	 * return these same mutable lists.
	 */
	private final List<ZfdSingleplayerNamedEntry> syntheticEntries = new ArrayList<>();
	private final List<WorldSelectionList.WorldListEntry> worldEntries = new ArrayList<>();
	private final Button moveIntoButton;
	private ZfdSingleplayerFolderEntry parent;
	private String name;

	public ZfdSingleplayerFolderEntry(WorldSelectionList list, SelectWorldScreen screen, ZfdSingleplayerFolderEntry parent, String name) {
		this.list = list;
		this.screen = screen;
		this.parent = parent;
		this.name = ZfdPlayFolders.cleanFolderName(name);
		this.moveIntoButton = Button.builder(Component.literal("+"), button -> ((ZfdWorldFolderList) list).garvifen$moveSelectedInto(this))
				.width(20)
			.tooltip(Tooltip.create(Component.translatable("text.garvifen.folders.move_here")))
				.build();
	}

	public ZfdSingleplayerFolderEntry parent() {
		return this.parent;
	}

	public void parent(ZfdSingleplayerFolderEntry parent) {
		this.parent = parent;
	}

	public List<ZfdSingleplayerNamedEntry> syntheticEntries() {
		return this.syntheticEntries;
	}

	public List<WorldSelectionList.WorldListEntry> worldEntries() {
		return this.worldEntries;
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
	public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
		Minecraft client = Minecraft.getInstance();
		int y = this.getContentY();
		int x = this.getContentX();
		// The shown count adds both child lists, so 2 subfolders and 3 worlds show 5.
		int count = this.syntheticEntries.size() + this.worldEntries.size();
		graphics.text(client.font, Component.literal("[Folder] " + this.name), x + 4, y + 1, -1);
		graphics.text(client.font, Component.translatable("text.garvifen.folders.folder_entries", count), x + 4, y + 12, -8355712);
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
			((ZfdWorldFolderList) this.list).garvifen$setCurrentFolder(this);
			return true;
		}

		return false;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		ZfdWorldFolderList folders = (ZfdWorldFolderList) this.list;
		// The position is looked up among synthetic entries only. It is -1 when this folder is not
		// in the current view, which skips reordering, and world entries are never swapped from
		// here.
		int index = folders.garvifen$currentSyntheticEntries().indexOf(this);
		if (input.isSelection()) {
			folders.garvifen$setCurrentFolder(this);
			return true;
		}

		if (input.hasShiftDown() && index >= 0) {
			if (input.key() == ZfdPlayFolders.KEY_UP && index > 0) {
				folders.garvifen$swapSyntheticEntries(index, index - 1);
				return true;
			}

			if (input.key() == ZfdPlayFolders.KEY_DOWN && index < folders.garvifen$currentSyntheticEntries().size() - 1) {
				folders.garvifen$swapSyntheticEntries(index, index + 1);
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
		WorldSelectionList.Entry selected = this.list.getSelected();
		// Any selected row enables the button except this folder itself or one of its ancestors.
		return selected != null && selected != this && !containsFolder(this, selected);
	}

	/**
	 * Walks from the target folder up through its parents. Meeting the moving folder means the
	 * move would nest a folder inside itself. For example, moving A into B, where B's parent is A,
	 * returns true.
	 */
	private static boolean containsFolder(ZfdSingleplayerFolderEntry folder, WorldSelectionList.Entry selected) {
		if (selected instanceof ZfdSingleplayerFolderEntry movingFolder) {
			ZfdSingleplayerFolderEntry cursor = folder;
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
