// Stand-in for the Minecraft client's net.minecraft.client.gui.screens.worldselection.WorldSelectionList: the worlds in
// saves/, loaded in the background and filtered by the search box.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;

import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class WorldSelectionList extends ObjectSelectionList<WorldSelectionList.Entry> {
	private final Screen screen;
	private CompletableFuture<List<LevelSummary>> pendingLevels;
	private String filter;

	public WorldSelectionList(SelectWorldScreen screen, Minecraft minecraft, int width, int height, String filter) {
		super(minecraft, width, height, 48, 36);
		this.screen = screen;
		this.filter = filter;
		reloadWorldList();
	}

	public void reloadWorldList() {
		// Until the load ends the list stays empty; the game shows a loading row meanwhile.
		this.pendingLevels = CompletableFuture.supplyAsync(() -> new LevelStorageSource(this.minecraft.gameDirectory.toPath().resolve("saves")).loadLevelSummaries(), this.minecraft);
		this.pendingLevels.thenAcceptAsync(levels -> fillLevels(this.filter, levels), this.minecraft);
	}

	public void updateFilter(String filter) {
		this.filter = filter;
		if (this.pendingLevels.isDone()) {
			fillLevels(filter, this.pendingLevels.join());
		}
	}

	/**
	 * With no saved worlds the list just stays empty here, whereas the game opens world creation.
	 */
	private void fillLevels(String search, List<LevelSummary> levels) {
		clearEntries();
		String normalized = search.toLowerCase(Locale.ROOT);
		for (LevelSummary level : levels) {
			if (filterAccepts(normalized, level)) {
				addEntry(new WorldListEntry(this, level));
			}
		}
		notifyListUpdated();
	}

	private boolean filterAccepts(String search, LevelSummary summary) {
		return summary.getLevelName().toLowerCase(Locale.ROOT).contains(search) || summary.getLevelId().toLowerCase(Locale.ROOT).contains(search);
	}

	private void notifyListUpdated() {
		((SelectWorldScreen) this.screen).updateButtonStatus(getSelected() instanceof WorldListEntry world ? world.summary : null);
	}

	@Override
	public void setSelected(Entry entry) {
		super.setSelected(entry);
		((SelectWorldScreen) this.screen).updateButtonStatus(entry instanceof WorldListEntry world ? world.summary : null);
	}

	public abstract static class Entry extends ObjectSelectionList.Entry<Entry> {
	}

	public final class WorldListEntry extends Entry {
		private final WorldSelectionList list;
		private final LevelSummary summary;

		public WorldListEntry(WorldSelectionList list, LevelSummary summary) {
			this.list = list;
			this.summary = summary;
		}

		public void joinWorld() {
			WorldSelectionList.this.minecraft.joinSingleplayerWorld(this.summary.getLevelId(), this.summary.getLevelName());
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
			graphics.text(this.list.minecraft.font, this.summary.getLevelName(), getContentX() + 36, getContentY() + 1, 0xFFFFFFFF);
			// The last-played time is printed as a raw ISO instant; the game shows a formatted
			// date with the world's icon, mode and version.
			graphics.text(this.list.minecraft.font, this.summary.getLevelId() + " (" + Instant.ofEpochMilli(this.summary.getLastPlayed()) + ")", getContentX() + 36, getContentY() + 12, 0xFF808080);
		}

		@Override
		public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
			this.list.setSelected(this);
			if (doubled) {
				joinWorld();
			}
			return true;
		}

		@Override
		public boolean keyPressed(KeyEvent input) {
			if (input.isSelection()) {
				joinWorld();
				return true;
			}
			return false;
		}

		@Override
		public Component getNarration() {
			return Component.translatable("narrator.select", this.summary.getLevelName());
		}
	}
}
