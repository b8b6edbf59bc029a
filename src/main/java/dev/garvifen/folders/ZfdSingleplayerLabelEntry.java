/*
 * A section or separator row in the world selection list, holding a type id and a display name. A
 * separator draws a rule with the name beneath it; any other type draws the name above its type
 * label. Clicking only selects the row without consuming the click, and Shift+Up/Down swaps it
 * with a neighbour in the list's current synthetic entries.
 */
package dev.garvifen.folders;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ZfdSingleplayerLabelEntry extends WorldSelectionList.Entry implements ZfdSingleplayerNamedEntry {
	private final WorldSelectionList list;
	private final String type;
	private String name;

	public ZfdSingleplayerLabelEntry(WorldSelectionList list, String type, String name) {
		this.list = list;
		this.type = type;
		// A null name is stored as empty, so the text drawing never sees null.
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
		return false;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		ZfdWorldFolderList folders = (ZfdWorldFolderList) this.list;
		// The position is taken among synthetic entries only, and -1 when the row is absent skips
		// reordering. For example, with 4 synthetic entries a row at index 3 ignores Down, because
		// 3 < 3 is false.
		int index = folders.garvifen$currentSyntheticEntries().indexOf(this);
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
}
