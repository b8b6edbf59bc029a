// Stand-in for Cloth Config's config screen: the tabs as buttons, the open tab's entries in a list that scrolls with the
// mouse wheel, and Cancel / Save. Save is refused while an entry shows an error; it saves every entry of every tab, runs
// the saving runnable, and returns to the parent screen.
package me.shedaniel.clothconfig2.gui;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ClothConfigScreen extends Screen {
	private static final int LIST_TOP = 44;
	private static final int ROW_HEIGHT = 24;
	private final Screen parent;
	private final List<ConfigCategory> categories;
	private final Runnable savingRunnable;
	private int selectedCategory;
	private int scrolledRows;
	private int shownRows;
	private int totalRows;
	private Button saveButton;

	public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
		super(title);
		this.parent = parent;
		this.categories = categories;
		this.savingRunnable = savingRunnable;
	}

	@Override
	protected void init() {
		int x = 10;
		for (int i = 0; i < this.categories.size(); i++) {
			int index = i;
			Component name = this.categories.get(i).getCategoryKey();
			int width = this.font.width(name) + 12;
			this.addRenderableWidget(Button.builder(name, button -> {
				this.selectedCategory = index;
				this.scrolledRows = 0;
				this.init(this.width, this.height);
			}).bounds(x, 20, width, 20).build()).active = i != this.selectedCategory;
			x += width + 2;
		}
		// Only the rows that fit between the tabs and the bottom buttons are on the screen.
		List<AbstractConfigListEntry<?>> rows = new ArrayList<>();
		this.categories.get(this.selectedCategory).getEntries().forEach(entry -> rows.addAll(entry.getShownEntries()));
		this.totalRows = rows.size();
		this.shownRows = (this.height - 32 - LIST_TOP) / ROW_HEIGHT;
		this.scrolledRows = Math.max(0, Math.min(this.scrolledRows, this.totalRows - this.shownRows));
		for (int i = this.scrolledRows; i < Math.min(this.totalRows, this.scrolledRows + this.shownRows); i++) {
			rows.get(i).setPosition(this.width / 2 - 150, LIST_TOP + (i - this.scrolledRows) * ROW_HEIGHT);
			this.addRenderableWidget(rows.get(i));
		}
		this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> this.onClose()).bounds(this.width / 2 - 154, this.height - 26, 150, 20).build());
		this.saveButton = this.addRenderableWidget(Button.builder(Component.literal("Save & Quit"), button -> this.saveAll()).bounds(this.width / 2 + 4, this.height - 26, 150, 20).build());
		this.updateSaveButton();
	}

	private List<AbstractConfigListEntry<?>> savedEntries() {
		List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
		this.categories.forEach(category -> category.getEntries().forEach(entry -> entries.addAll(entry.getSavedEntries())));
		return entries;
	}

	private void updateSaveButton() {
		this.saveButton.active = savedEntries().stream().noneMatch(entry -> entry.getError().isPresent());
	}

	private void saveAll() {
		updateSaveButton();
		if (!this.saveButton.active) {
			return;
		}
		savedEntries().forEach(AbstractConfigListEntry::save);
		if (this.savingRunnable != null) {
			this.savingRunnable.run();
		}
		this.minecraft.gui.setScreen(this.parent);
	}

	/** Lays the rows out again, keeping the focused entry focused while it stays on the screen. */
	private void relayout() {
		GuiEventListener focused = this.getFocused();
		this.init(this.width, this.height);
		if (focused != null && this.children().contains(focused)) {
			this.setFocused(focused);
		} else if (focused != null) {
			focused.setFocused(false);
		}
	}

	/** A click can open or close a sub-category, so the rows are laid out again. */
	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		boolean handled = super.mouseClicked(click, doubled);
		if (handled && this.minecraft.gui.screen() == this) {
			relayout();
		}
		return handled;
	}

	/** One row per notch; positive is up. */
	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		this.scrolledRows -= (int) vertical;
		relayout();
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		boolean handled = super.keyPressed(input);
		updateSaveButton();
		return handled;
	}

	@Override
	public boolean charTyped(char character) {
		boolean handled = super.charTyped(character);
		updateSaveButton();
		return handled;
	}

	@Override
	public void onClose() {
		this.minecraft.gui.setScreen(this.parent);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		updateSaveButton();
		graphics.centeredText(this.font, this.title, this.width / 2, 6, 0xFFFFFFFF);
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		if (this.totalRows > this.shownRows) {
			int listHeight = this.shownRows * ROW_HEIGHT;
			int barTop = LIST_TOP + listHeight * this.scrolledRows / this.totalRows;
			graphics.fill(this.width / 2 + 154, barTop, this.width / 2 + 160, barTop + listHeight * this.shownRows / this.totalRows, 0xFFC0C0C0);
		}
	}
}
