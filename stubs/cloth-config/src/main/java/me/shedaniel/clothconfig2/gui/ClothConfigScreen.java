// Stand-in for Cloth Config's config screen: the tabs as buttons, the open tab's entries, and Save / Cancel. Save is
// refused while an entry shows an error; it saves every entry of every tab, runs the saving runnable, and returns to the
// parent screen.
package me.shedaniel.clothconfig2.gui;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ClothConfigScreen extends Screen {
	private final Screen parent;
	private final List<ConfigCategory> categories;
	private final Runnable savingRunnable;
	private int selectedCategory;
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
				this.init(this.width, this.height);
			}).bounds(x, 20, width, 20).build()).active = i != this.selectedCategory;
			x += width + 2;
		}
		int y = 44;
		for (ConfigCategory category : List.of(this.categories.get(this.selectedCategory))) {
			for (AbstractConfigListEntry<?> top : category.getEntries()) {
				for (AbstractConfigListEntry<?> entry : top.getShownEntries()) {
					entry.setPosition(this.width / 2 - 150, y);
					this.addRenderableWidget(entry);
					y += 24;
				}
			}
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

	/** A click can open or close a sub-category, so the rows are laid out again. */
	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		boolean handled = super.mouseClicked(click, doubled);
		if (handled && this.minecraft.gui.screen() == this) {
			var focused = this.getFocused();
			this.init(this.width, this.height);
			if (focused != null && this.children().contains(focused)) {
				this.setFocused(focused);
			}
		}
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
	}
}
