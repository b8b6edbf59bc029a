// Stand-in for the Minecraft client's net.minecraft.client.gui.Font: fixed-width text metrics (6 px a character).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
	public int width(String text) {
		return text == null ? 0 : text.length() * 6;
	}

	public int width(Component text) {
		return width(text.getString());
	}
}
