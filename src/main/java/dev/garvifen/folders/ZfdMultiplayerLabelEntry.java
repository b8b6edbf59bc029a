/*
 * A non-folder row in the multiplayer list, such as a section or separator, identified by a type
 * string and a display name. A separator draws a rule with the name beneath it; any other type
 * draws the name above its type label. Clicking selects the row without consuming the click, join
 * does nothing, and Shift+Up/Down reorders the row within the list's current entries in the same
 * way as folder rows.
 */
package dev.garvifen.folders;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.gui.screens.multiplayer.ZfdServerSelectionEntryBridge;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ZfdMultiplayerLabelEntry extends ZfdServerSelectionEntryBridge implements ZfdMultiplayerNamedEntry {
	private final ServerSelectionList list;
	private final String type;
	private String name;

	public ZfdMultiplayerLabelEntry(ServerSelectionList list, String type, String name) {
		this.list = list;
		this.type = type;
		// A null name is stored as empty, so matches and the text drawing never see null.
		this.name = name == null ? "" : name;
	}

	@Override
	public String garvifen$type() {
		return this.type;
	}

	@Override
	public String garvifen$name() {
		return this.name;
	}

	@Override
	public void garvifen$setName(String name) {
		this.name = name == null ? "" : name;
	}

	@Override
	public boolean matches(ServerSelectionList.Entry entry) {
		// Both type and name must match, so a separator and a section with the same name do not
		// match.
		return entry instanceof ZfdMultiplayerLabelEntry other && other.type.equals(this.type) && other.name.equals(this.name);
	}

	@Override
	public void join() {
	}

	@Override
	public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
		Minecraft client = Minecraft.getInstance();
		int y = this.getContentY();
		int x = this.getContentX();
		if (ZfdPlayFolders.TYPE_SEPARATOR.equals(this.type)) {
			graphics.text(client.font, "--------------------------------", x + 4, y + 8, -6250336);
			graphics.text(client.font, this.name, x + 4, y + 20, -8355712);
			return;
		}

		graphics.text(client.font, this.name, x + 4, y + 1, -1);
		graphics.text(client.font, ZfdPlayFolders.typeLabel(this.type), x + 4, y + 12, -8355712);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		this.list.setSelected(this);
		// Returning false leaves the click unhandled after the row is selected.
		return false;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		ZfdMultiplayerFolderList folders = (ZfdMultiplayerFolderList) this.list;
		int index = folders.garvifen$currentEntries().indexOf(this);
		// The lookup gives -1 when this row is not in the current view, which skips reordering.
		// The bounds stop the first row from moving up and the last row from moving down.
		if (input.hasShiftDown() && index >= 0) {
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
}
