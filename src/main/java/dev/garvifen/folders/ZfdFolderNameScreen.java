/*
 * A text-entry screen that collects a folder name, hands it to the caller's callback and then
 * returns to the screen it was opened from. The Done button and Enter or keypad Enter both go
 * through saveAndClose, which runs onDone before switching back. Cancel and onClose switch back
 * without calling the callback. Done starts disabled, and the field's responder turns it on once
 * the text holds a non-blank character.
 */
package dev.garvifen.folders;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ZfdFolderNameScreen extends Screen {
	private final Screen parent;
	private final Consumer<String> onDone;
	private EditBox nameField;
	private Button doneButton;

	public ZfdFolderNameScreen(Screen parent, Consumer<String> onDone) {
		super(Component.translatable("text.garvifen.folders.new_folder"));
		this.parent = parent;
		this.onDone = onDone;
	}

	@Override
	protected void init() {
		this.nameField = new EditBox(this.font, this.width / 2 - 100, 90, 200, 20, Component.translatable("text.garvifen.folders.folder_name"));
		// Caps the typed name at 128 characters.
		this.nameField.setMaxLength(128);
		this.setInitialFocus(this.nameField);
		// The responder reads doneButton, which is only assigned below, so it must not fire
		// before then. A blank or whitespace-only name keeps Done disabled.
		this.nameField.setResponder(value -> this.doneButton.active = !value.trim().isEmpty());
		this.addRenderableWidget(this.nameField);
		this.doneButton = this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.saveAndClose()).bounds(this.width / 2 - 100, this.height / 4 + 96 + 12, 200, 20).build());
		// Starts disabled because the field is empty at this point and the responder has not fired
		// yet.
		this.doneButton.active = false;
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> this.minecraft.gui.setScreen(this.parent)).bounds(this.width / 2 - 100, this.height / 4 + 120 + 12, 200, 20).build());
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		// Enter only submits while Done is active, so a blank name falls through to the default
		// key handling instead of being saved.
		if (this.doneButton.active && (input.key() == ZfdPlayFolders.KEY_ENTER || input.key() == ZfdPlayFolders.KEY_KP_ENTER)) {
			this.saveAndClose();
			return true;
		}

		return super.keyPressed(input);
	}

	@Override
	public void resize(int width, int height) {
		// init builds a new EditBox, so the typed text is read first and written back afterwards.
		// The null check covers a resize that arrives before the field exists.
		String name = this.nameField == null ? "" : this.nameField.getValue();
		this.init(width, height);
		this.nameField.setValue(name);
	}

	@Override
	public void onClose() {
		this.minecraft.gui.setScreen(this.parent);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.centeredText(this.font, this.title, this.width / 2, 40, -1);
		graphics.text(this.font, Component.translatable("text.garvifen.folders.folder_name"), this.width / 2 - 100, 78, -6250336);
	}

	private void saveAndClose() {
		// The raw, untrimmed text is passed on, and the callback runs before the screen switches
		// back.
		this.onDone.accept(this.nameField.getValue());
		this.minecraft.gui.setScreen(this.parent);
	}
}
