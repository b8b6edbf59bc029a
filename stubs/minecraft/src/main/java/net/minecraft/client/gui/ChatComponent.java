// Stand-in for the Minecraft client's net.minecraft.client.gui.components.ChatComponent: prints each chat line.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import java.io.PrintStream;

/**
 * Stores no lines, unlike the game's chat; each message is printed as it arrives.
 */
public class ChatComponent {
	private final PrintStream out;

	public ChatComponent(PrintStream out) {
		this.out = out;
	}

	public void addMessage(Component message) {
		Integer color = message instanceof MutableComponent mutable ? mutable.getColor() : null;
		this.out.println("[chat] " + message.getString() + (color == null ? "" : String.format(" {#%06X}", color)));
	}
}
