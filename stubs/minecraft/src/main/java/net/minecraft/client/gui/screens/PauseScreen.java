// Stand-in for the Minecraft client's net.minecraft.client.gui.screens.PauseScreen: the game menu with its row of
// 20x20 icon buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
	private final boolean showPauseMenu;

	public PauseScreen(boolean showPauseMenu) {
		super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
		this.showPauseMenu = showPauseMenu;
	}

	public boolean showsPauseMenu() {
		return this.showPauseMenu;
	}

	@Override
	protected void init() {
		if (!this.showPauseMenu) {
			return;
		}
		int y = this.height / 4 + 8;
		this.addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> this.onClose()).bounds(this.width / 2 - 102, y + 24 - 16, 204, 20).build());
		// Advancements, Statistics, the three 20x20 buttons and Options do nothing when pressed in
		// this stub, while the game's buttons open their screens or links.
		this.addRenderableWidget(Button.builder(Component.translatable("gui.advancements"), button -> { }).bounds(this.width / 2 - 102, y + 48 - 16, 98, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.stats"), button -> { }).bounds(this.width / 2 + 4, y + 48 - 16, 98, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("menu.sendFeedback"), button -> { }).tooltip(Tooltip.create(Component.translatable("menu.sendFeedback"))).bounds(this.width / 2 - 102, y + 72 - 16, 20, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("menu.reportBugs"), button -> { }).tooltip(Tooltip.create(Component.translatable("menu.reportBugs"))).bounds(this.width / 2 - 78, y + 72 - 16, 20, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("menu.server_links"), button -> { }).tooltip(Tooltip.create(Component.translatable("menu.server_links"))).bounds(this.width / 2 - 54, y + 72 - 16, 20, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("menu.options"), button -> { }).bounds(this.width / 2 - 102, y + 96 - 16, 98, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("menu.disconnect"), button -> this.minecraft.disconnect()).bounds(this.width / 2 - 102, y + 120 - 16, 204, 20).build());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.centeredText(this.font, this.title, this.width / 2, 40, 0xFFFFFFFF);
	}
}
