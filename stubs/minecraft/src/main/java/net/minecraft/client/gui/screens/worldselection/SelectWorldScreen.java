// Stand-in for the Minecraft client's net.minecraft.client.gui.screens.worldselection.SelectWorldScreen: the world list
// with its search box and buttons.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

public class SelectWorldScreen extends Screen {
	protected final Screen lastScreen;
	private WorldSelectionList list;
	private Button playWorldButton;
	private Button recreateButton;
	protected EditBox searchBox;
	private Button editButton;
	private Button deleteButton;

	public SelectWorldScreen(Screen lastScreen) {
		super(Component.translatable("selectWorld.title"));
		this.lastScreen = lastScreen;
	}

	@Override
	protected void init() {
		this.searchBox = new EditBox(this.font, this.width / 2 - 100, 22, 200, 20, Component.translatable("selectWorld.search"));
		this.searchBox.setResponder(value -> this.list.updateFilter(value));
		this.addRenderableWidget(this.searchBox);
		this.list = this.addRenderableWidget(new WorldSelectionList(this, this.minecraft, this.width, this.height - 112, this.searchBox.getValue()));
		this.playWorldButton = this.addRenderableWidget(Button.builder(Component.translatable("selectWorld.select"), button -> {
			if (this.list.getSelected() instanceof WorldSelectionList.WorldListEntry world) {
				world.joinWorld();
			}
		}).bounds(this.width / 2 - 154, this.height - 52, 150, 20).build());
		// Create, Edit, Delete and Re-Create do nothing here; the game's buttons open their
		// screens or a delete confirmation.
		this.addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), button -> { }).bounds(this.width / 2 + 4, this.height - 52, 150, 20).build());
		this.editButton = this.addRenderableWidget(Button.builder(Component.translatable("selectWorld.edit"), button -> { }).bounds(this.width / 2 - 154, this.height - 28, 72, 20).build());
		this.deleteButton = this.addRenderableWidget(Button.builder(Component.translatable("selectWorld.delete"), button -> { }).bounds(this.width / 2 - 76, this.height - 28, 72, 20).build());
		this.recreateButton = this.addRenderableWidget(Button.builder(Component.translatable("selectWorld.recreate"), button -> { }).bounds(this.width / 2 + 4, this.height - 28, 72, 20).build());
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, button -> this.onClose()).bounds(this.width / 2 + 82, this.height - 28, 72, 20).build());
		this.updateButtonStatus(null);
		this.setFocused(this.searchBox);
	}

	@Override
	protected void repositionElements() {
		// Only the list moves; the search box and buttons keep their first places after a resize,
		// while the game lays out all widgets again.
		this.list.setPosition(0, 48);
	}

	public void updateButtonStatus(LevelSummary summary) {
		if (this.playWorldButton == null) {
			return;
		}
		boolean selected = summary != null;
		this.playWorldButton.active = selected;
		this.editButton.active = selected;
		this.deleteButton.active = selected;
		this.recreateButton.active = selected;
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
		graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
	}
}
