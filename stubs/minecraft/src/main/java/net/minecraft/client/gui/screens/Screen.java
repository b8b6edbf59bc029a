// Stand-in for the Minecraft client's net.minecraft.client.gui.screens.Screen: a titled set of widgets with input routing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen implements GuiEventListener {
	protected final Component title;
	public int width;
	public int height;
	protected Minecraft minecraft;
	protected Font font;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	private GuiEventListener focused;
	private boolean initialized;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return this.title;
	}

	/** The first time builds the widgets; a screen shown again (or resized) is repositioned. */
	public final void init(int width, int height) {
		this.minecraft = Minecraft.getInstance();
		this.font = this.minecraft.font;
		this.width = width;
		this.height = height;
		if (this.initialized) {
			repositionElements();
		} else {
			clearWidgets();
			// On this first build the game's screen also runs its initial-focus step; here focus
			// stays empty until init itself, a click or setFocused sets it.
			init();
		}
		this.initialized = true;
	}

	/** The widgets are built again. */
	protected void rebuildWidgets() {
		clearWidgets();
		init();
	}

	protected void init() {
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		repositionElements();
	}

	/** By default the widgets are built again. */
	protected void repositionElements() {
		rebuildWidgets();
	}

	public List<? extends GuiEventListener> children() {
		return this.children;
	}

	protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
		this.renderables.add(widget);
		this.children.add(widget);
		return widget;
	}

	protected void clearWidgets() {
		this.children.clear();
		this.renderables.clear();
		this.focused = null;
	}

	public GuiEventListener getFocused() {
		return this.focused;
	}

	/** The child that takes the keys when the screen opens. */
	protected void setInitialFocus(GuiEventListener listener) {
		setFocused(listener);
	}

	public void setFocused(GuiEventListener listener) {
		if (this.focused != null) {
			this.focused.setFocused(false);
		}
		this.focused = listener;
		if (listener != null) {
			listener.setFocused(true);
		}
	}

	@Override
	public void setFocused(boolean focused) {
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		// Only Escape is handled before keys go to the focused child; the game's screen also moves
		// focus between widgets with Tab and the arrow keys, which this stub does not.
		if (input.isEscape() && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return this.focused != null && this.focused.keyPressed(input);
	}

	@Override
	public boolean charTyped(char character) {
		return this.focused != null && this.focused.charTyped(character);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		for (GuiEventListener child : List.copyOf(this.children)) {
			if (child.isMouseOver(click.x(), click.y()) && child.mouseClicked(click, doubled)) {
				setFocused(child);
				return true;
			}
		}
		return false;
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void onClose() {
		this.minecraft.gui.setScreen(null);
	}

	public void added() {
	}

	public void removed() {
	}

	public void tick() {
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		for (Renderable renderable : List.copyOf(this.renderables)) {
			renderable.extractRenderState(graphics, mouseX, mouseY, delta);
		}
	}
}
