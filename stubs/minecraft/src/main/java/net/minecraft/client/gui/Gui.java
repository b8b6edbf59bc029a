// Stand-in for the Minecraft client's net.minecraft.client.gui.Gui: the open screen, the action-bar message, the chat
// and the HUD, printed when a frame is drawn.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
	private final Minecraft minecraft;
	private final ChatComponent chat;
	private Screen screen;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
		this.chat = new ChatComponent(minecraft.out());
	}

	public Screen screen() {
		return this.screen;
	}

	/** Closes the open screen (removed) and opens the new one at the window's GUI size. */
	public void setScreen(Screen screen) {
		Screen old = this.screen;
		if (old != null) {
			old.removed();
		}
		this.screen = screen;
		if (screen != null) {
			// Keys held in the world are released while a screen takes the input, as in the game.
			this.minecraft.options.keyMappings.forEach(key -> key.setDown(false));
			screen.added();
			screen.init(this.minecraft.getWindow().getGuiScaledWidth(), this.minecraft.getWindow().getGuiScaledHeight());
		}
		this.minecraft.out().println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\""));
	}

	public void setOverlayMessage(Component message) {
		this.minecraft.out().println("[action bar] " + message.getString());
	}

	public ChatComponent getChat() {
		return this.chat;
	}

	/** The HUD: the elements mods added, in order. */
	public void extractRenderState(GuiGraphicsExtractor graphics, float partialTick) {
		for (HudElement element : HudElementRegistry.elements()) {
			element.extractRenderState(graphics, runsNormally -> partialTick);
		}
	}
}
