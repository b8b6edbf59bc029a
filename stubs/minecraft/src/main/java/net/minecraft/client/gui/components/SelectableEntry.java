// Stand-in for the Minecraft client's net.minecraft.client.gui.components.SelectableEntry: hit tests on a row's icon.
package net.minecraft.client.gui.components;

public interface SelectableEntry {
	default boolean mouseOverTopLeftQuarter(int mouseX, int mouseY, int size) {
		return mouseX >= 0 && mouseX < size / 2 && mouseY >= 0 && mouseY < size / 2;
	}

	default boolean mouseOverBottomLeftQuarter(int mouseX, int mouseY, int size) {
		return mouseX >= 0 && mouseX < size / 2 && mouseY >= size / 2 && mouseY < size;
	}
}
