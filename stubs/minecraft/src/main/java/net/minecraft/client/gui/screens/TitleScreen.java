// Stand-in for the Minecraft client's net.minecraft.client.gui.screens.TitleScreen: the main menu with its row of
// 20x20 icon buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
	public TitleScreen() {
		super(Component.translatable("narrator.screen.title"));
	}

	@Override
	protected void init() {
		int y = this.height / 4 + 48;
		this.addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), button -> this.minecraft.gui.setScreen(new SelectWorldScreen(this))).bounds(this.width / 2 - 100, y, 200, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("menu.multiplayer"), button -> this.minecraft.gui.setScreen(new JoinMultiplayerScreen(this))).bounds(this.width / 2 - 100, y + 24, 200, 20).build());
		// Options, Language and Accessibility do nothing here, unlike the game's menu.
		this.addRenderableWidget(Button.builder(Component.translatable("menu.options"), button -> { }).bounds(this.width / 2 - 100, y + 72 + 24, 98, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("menu.quit"), button -> this.minecraft.stop()).bounds(this.width / 2 + 2, y + 72 + 24, 98, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("narrator.button.language"), button -> { }).tooltip(Tooltip.create(Component.translatable("narrator.button.language"))).bounds(this.width / 2 - 124, y + 72, 20, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("narrator.button.accessibility"), button -> { }).tooltip(Tooltip.create(Component.translatable("narrator.button.accessibility"))).bounds(this.width / 2 + 104, y + 72, 20, 20).build());
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		graphics.centeredText(this.font, "MINECRAFT", this.width / 2, 30, 0xFFFFFFFF);
		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}
}
