// Stand-in for the Minecraft client's net.minecraft.client.gui.components.ObjectSelectionList: a scrolling list of rows,
// one of them selected.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
	protected final Minecraft minecraft;
	protected final int itemHeight;
	private final List<E> entries = new ArrayList<>();
	private E selected;
	private double scrollAmount;

	public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
		super(0, y, width, height, Component.empty());
		this.minecraft = minecraft;
		this.itemHeight = itemHeight;
	}

	public List<E> children() {
		return this.entries;
	}

	public E getSelected() {
		return this.selected;
	}

	public void setSelected(E entry) {
		this.selected = entry;
	}

	protected void clearEntries() {
		this.entries.clear();
		this.selected = null;
	}

	public int addEntry(E entry) {
		this.entries.add(entry);
		return this.entries.size() - 1;
	}

	public double scrollAmount() {
		return this.scrollAmount;
	}

	public void setScrollAmount(double scrollAmount) {
		this.scrollAmount = Math.max(0.0, Math.min(scrollAmount, Math.max(0, this.entries.size() * this.itemHeight - this.height)));
	}

	protected void scrollToEntry(E entry) {
		int top = this.entries.indexOf(entry) * this.itemHeight;
		if (top < this.scrollAmount) {
			setScrollAmount(top);
		} else if (top + this.itemHeight > this.scrollAmount + this.height) {
			setScrollAmount(top + this.itemHeight - this.height);
		}
	}

	public int getRowWidth() {
		// Fixed at 270 here; the game's default row width is 220.
		return 270;
	}

	public int getRowLeft() {
		return getX() + this.width / 2 - getRowWidth() / 2;
	}

	public int getRowTop(int index) {
		return getY() + 4 + index * this.itemHeight - (int) this.scrollAmount;
	}

	private void layout() {
		for (int i = 0; i < this.entries.size(); i++) {
			E entry = this.entries.get(i);
			entry.setBounds(getRowLeft(), getRowTop(i), getRowWidth(), this.itemHeight - 4);
		}
	}

	public E getEntryAtPosition(double x, double y) {
		layout();
		for (E entry : this.entries) {
			if (x >= entry.getX() && x < entry.getX() + entry.getWidth() && y >= entry.getY() && y < entry.getY() + this.itemHeight) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		// Any mouse button selects here; the game's list only reacts to the left button.
		E entry = getEntryAtPosition(click.x(), click.y());
		if (entry == null) {
			return false;
		}
		if (!entry.mouseClicked(click, doubled) && getSelected() != entry) {
			setSelected(entry);
		}
		return true;
	}

	/** Up and Down move the selection; other keys go to the selected row. */
	@Override
	public boolean keyPressed(KeyEvent input) {
		E current = getSelected();
		if (current != null && current.keyPressed(input)) {
			return true;
		}
		if (input.key() == GLFW.GLFW_KEY_UP || input.key() == GLFW.GLFW_KEY_DOWN) {
			int index = this.entries.indexOf(current) + (input.key() == GLFW.GLFW_KEY_UP ? -1 : 1);
			if (index >= 0 && index < this.entries.size()) {
				setSelected(this.entries.get(index));
				scrollToEntry(getSelected());
			}
			return true;
		}
		return false;
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		layout();
		for (E entry : List.copyOf(this.entries)) {
			if (entry.getY() + this.itemHeight < getY() || entry.getY() > getY() + this.height) {
				continue;
			}
			if (entry == this.selected) {
				// A plain grey fill marks the selection; the game draws an outlined box, clips
				// rows to the list and adds a scrollbar.
				graphics.fill(entry.getX() - 2, entry.getY() - 2, entry.getX() + entry.getWidth() + 2, entry.getY() + this.itemHeight - 2, 0xFF808080);
			}
			entry.extractContent(graphics, mouseX, mouseY, entry.isMouseOver(mouseX, mouseY), tickDelta);
		}
	}

	public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
		private int x;
		private int y;
		private int width;
		private int height;
		private boolean focused;

		void setBounds(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		public int getX() {
			return this.x;
		}

		public int getY() {
			return this.y;
		}

		public int getWidth() {
			return this.width;
		}

		public int getContentX() {
			return this.x + 2;
		}

		public int getContentY() {
			return this.y + 2;
		}

		@Override
		public boolean isMouseOver(double mouseX, double mouseY) {
			return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
		}

		@Override
		public void setFocused(boolean focused) {
			this.focused = focused;
		}

		@Override
		public boolean isFocused() {
			return this.focused;
		}

		public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float tickDelta);

		public abstract Component getNarration();
	}
}
