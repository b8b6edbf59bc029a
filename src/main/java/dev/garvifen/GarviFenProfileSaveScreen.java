/*
 * Collects a profile name and asks GarviFenClient to save the current settings under it. The save
 * button is active only while the trimmed name is 1 to 32 non-control characters and the client
 * reports no cooldown seconds left. That state is rechecked on every tick, on every edit of the
 * field and after each save attempt. A successful save opens a freshly built config screen over
 * configParent. A failed save keeps this screen open with a red status line. Cancel or close
 * returns to returnScreen.
 */
package dev.garvifen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class GarviFenProfileSaveScreen extends Screen {
    private static final int ENTER_KEY = GLFW.GLFW_KEY_ENTER;
    private static final int KEYPAD_ENTER_KEY = GLFW.GLFW_KEY_KP_ENTER;

    /**
     * Where Cancel and onClose lead; configParent is only handed on to the new config screen built
     * after a successful save.
     */
    private final Screen returnScreen;
    private final Screen configParent;
    private EditBox nameField;
    private Button saveButton;
    /**
     * An empty status means no message is drawn; any edit of the name field clears it.
     */
    private Component status = Component.empty();

    public GarviFenProfileSaveScreen(Screen returnScreen, Screen configParent) {
        super(Component.translatable("text.garvifen.config.save_profile.title"));
        this.returnScreen = returnScreen;
        this.configParent = configParent;
    }

    @Override
    protected void init() {
        this.nameField = new EditBox(this.font, this.width / 2 - 100, 90, 200, 20, Component.translatable("text.garvifen.config.save_profile.name"));
        // Matches the 32-character limit in isValidProfileName, though leading and trailing spaces
        // count here before trimming.
        this.nameField.setMaxLength(32);
        this.setInitialFocus(this.nameField);
        // Clears a stale error as soon as the user types, and revalidates the button against the
        // new text.
        this.nameField.setResponder(value -> {
            this.status = Component.empty();
            updateSaveButton();
        });
        this.addRenderableWidget(this.nameField);

        this.saveButton = this.addRenderableWidget(Button.builder(Component.translatable("text.garvifen.config.save_profile.save"), button -> saveProfile())
                .bounds(this.width / 2 - 100, 122, 200, 20)
                .build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> this.minecraft.gui.setScreen(this.returnScreen))
                .bounds(this.width / 2 - 100, 146, 200, 20)
                .build());
        // updateSaveButton returns early while either widget is null, so it only has an effect
        // once both exist, as they do here.
        updateSaveButton();
    }

    @Override
    public void tick() {
        super.tick();
        // Rechecked every tick so the button re-enables by itself when the cooldown reaches zero,
        // without any input.
        updateSaveButton();
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Enter saves only when the button is active, so the keyboard follows the same validation
        // and cooldown as a click; otherwise the key gets default handling.
        if (this.saveButton.active && (input.key() == ENTER_KEY || input.key() == KEYPAD_ENTER_KEY)) {
            saveProfile();
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public void resize(int width, int height) {
        // init rebuilds the widgets with an empty field, so the typed name and the status are
        // captured first; the null check covers a resize before the first init.
        String name = this.nameField == null ? "" : this.nameField.getValue();
        Component previousStatus = this.status;
        init(width, height);
        this.nameField.setValue(name);
        // Restored after setValue because the field's responder clears the status when the value
        // changes.
        this.status = previousStatus;
        updateSaveButton();
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.returnScreen);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.title, this.width / 2, 40, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.translatable("text.garvifen.config.save_profile.hint"), this.width / 2, 62, 0xFFA0A0A0);
        graphics.text(this.font, Component.translatable("text.garvifen.config.save_profile.name"), this.width / 2 - 100, 78, 0xFFA0A0A0);
        // Drawn below the Cancel button only when there is a message to show.
        if (!this.status.getString().isEmpty()) {
            graphics.centeredText(this.font, this.status, this.width / 2, 174, 0xFFFF5555);
        }
    }

    private void saveProfile() {
        // The raw, untrimmed text is passed; the client makes its own validity decision and
        // reports it.
        GarviFenClient.ProfileSaveResult result = GarviFenClient.saveNamedProfileFromMenu(this.nameField.getValue());
        if (result == GarviFenClient.ProfileSaveResult.SAVED) {
            // On success a new config screen is built for configParent instead of going back to
            // returnScreen.
            this.minecraft.gui.setScreen(GarviFenScreens.createConfigScreen(this.configParent));
            return;
        }
        if (result == GarviFenClient.ProfileSaveResult.INVALID_NAME) {
            this.status = Component.translatable("text.garvifen.config.save_profile.invalid");
        } else {
            this.status = Component.translatable("text.garvifen.config.save_profile.cooldown", GarviFenClient.getNamedProfileSaveCooldownSecondsRemaining());
        }
        updateSaveButton();
    }

    private void updateSaveButton() {
        if (this.saveButton == null || this.nameField == null) {
            return;
        }
        // For example, with 5 seconds left the button is inactive and shows the wait label with 5;
        // at 0, the name "  main " trims to "main" and the button becomes active with the save
        // label.
        int cooldown = GarviFenClient.getNamedProfileSaveCooldownSecondsRemaining();
        this.saveButton.active = isValidProfileName(this.nameField.getValue()) && cooldown == 0;
        this.saveButton.setMessage(cooldown > 0
                ? Component.translatable("text.garvifen.config.save_profile.wait", cooldown)
                : Component.translatable("text.garvifen.config.save_profile.save"));
    }

    private static boolean isValidProfileName(String value) {
        // A null value counts as empty, and trimming makes a name of only spaces empty too; "a\tb"
        // is rejected because a tab is an ISO control character.
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.isEmpty() || trimmed.length() > 32) {
            return false;
        }
        for (int index = 0; index < trimmed.length(); index++) {
            if (Character.isISOControl(trimmed.charAt(index))) {
                return false;
            }
        }
        return true;
    }
}
