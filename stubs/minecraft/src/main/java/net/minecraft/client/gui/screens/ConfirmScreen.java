// Stand-in for the Minecraft client's net.minecraft.client.gui.screens.ConfirmScreen: a question with a yes and a no
// button; the answer (false on Escape) goes to the callback, which shows the next screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

public class ConfirmScreen extends Screen {
	private final Consumer<Boolean> callback;
	private final Component message;
	private final Component yesButton;
	private final Component noButton;

	public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton, Component noButton) {
		super(title);
		this.callback = callback;
		this.message = message;
		this.yesButton = yesButton;
		this.noButton = noButton;
	}

	@Override
	protected void init() {
		this.addRenderableWidget(Button.builder(this.yesButton, button -> this.callback.accept(true)).bounds(this.width / 2 - 155, this.height / 6 + 96, 150, 20).build());
		this.addRenderableWidget(Button.builder(this.noButton, button -> this.callback.accept(false)).bounds(this.width / 2 + 5, this.height / 6 + 96, 150, 20).build());
	}

	@Override
	public void onClose() {
		this.callback.accept(false);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.centeredText(this.font, this.title, this.width / 2, 70, 0xFFFFFFFF);
		// The message is drawn as one unwrapped line at a fixed height, whereas the game's screen
		// wraps it over several lines.
		graphics.centeredText(this.font, this.message, this.width / 2, 90, 0xFFFFFFFF);
	}
}
