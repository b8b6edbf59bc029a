/*
 * Builds the plain settings screen used when the Cloth Config screen is unavailable. It lays out a
 * centred column of on/off buttons, each reading its starting value from GarviFenClient and
 * writing every flip back through a FromMenu setter. Below the toggles come a profile-cycling
 * button, a button that opens the profile naming screen, and Done. Done, close and opening the
 * naming screen all call saveFromMenu before switching screens, so every way out saves first.
 */
package dev.garvifen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class GarviFenVanillaConfigScreen extends Screen {
    private final Screen parent;

    public GarviFenVanillaConfigScreen(Screen parent) {
        super(Component.translatable("text.garvifen.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Must match the width hardcoded in addToggleButton, since x centres the column on this
        // value.
        int buttonWidth = 220;
        int x = this.width / 2 - buttonWidth / 2;
        // Rows sit 24 pixels apart, starting at 72 or a fifth of the height, whichever is larger,
        // so the first row stays below the title at 32 and the fallback note at 50. For example,
        // height 480 gives y = 96, the last toggle at 360, the profile button at 384 and Done at
        // 444.
        int y = Math.max(72, this.height / 5);

        // Each toggle reads its value once here; rebuildWidgets runs init again, so the values are
        // read again.
        addToggleButton(x, y, "text.garvifen.config.entity_hider",
                GarviFenClient.isEntityHiderEnabled(),
                GarviFenClient::setEntityHiderEnabledFromMenu);
        addToggleButton(x, y + 24, "text.garvifen.config.ping_display",
                GarviFenClient.isPingDisplayEnabled(),
                GarviFenClient::setPingDisplayEnabledFromMenu);
        addToggleButton(x, y + 48, "text.garvifen.config.simple_hud",
                GarviFenClient.isSimpleHudEnabled(),
                GarviFenClient::setSimpleHudEnabledFromMenu);
        addToggleButton(x, y + 72, "text.garvifen.config.zoom_enabled",
                GarviFenClient.isZoomEnabled(),
                GarviFenClient::setZoomEnabledFromMenu);
        addToggleButton(x, y + 96, "text.garvifen.config.zoom_scroll_smooth_transition",
                GarviFenClient.isZoomScrollSmoothTransitionEnabled(),
                GarviFenClient::setZoomScrollSmoothTransitionEnabledFromMenu);
        addToggleButton(x, y + 120, "text.garvifen.config.frametime_graph",
                GarviFenClient.isFrameTimeGraphEnabled(),
                GarviFenClient::setFrameTimeGraphEnabledFromMenu);
        addToggleButton(x, y + 144, "text.garvifen.config.mouse_diagnostics",
                GarviFenClient.isMouseDiagnosticsEnabled(),
                GarviFenClient::setMouseDiagnosticsEnabledFromMenu);
        addToggleButton(x, y + 168, "text.garvifen.config.title_screen_mod_menu_icon",
                GarviFenClient.isTitleScreenModMenuIconEnabled(),
                GarviFenClient::setTitleScreenModMenuIconEnabledFromMenu);
        addToggleButton(x, y + 192, "text.garvifen.config.pause_screen_mod_menu_icon",
                GarviFenClient.isPauseScreenModMenuIconEnabled(),
                GarviFenClient::setPauseScreenModMenuIconEnabledFromMenu);
        addToggleButton(x, y + 216, "text.garvifen.config.perspective_nametag",
                GarviFenClient.isPerspectiveNametagEnabled(),
                GarviFenClient::setPerspectiveNametagEnabledFromMenu);
        addToggleButton(x, y + 240, "text.garvifen.config.perspective_freelook_scroll_zoom",
                GarviFenClient.isPerspectiveFreelookScrollZoomEnabled(),
                GarviFenClient::setPerspectiveFreelookScrollZoomEnabledFromMenu);
        addToggleButton(x, y + 264, "text.garvifen.config.experimental_features",
                GarviFenClient.areExperimentalFeaturesEnabled(),
                GarviFenClient::setExperimentalFeaturesEnabledFromMenu);

        // The widgets are rebuilt after cycling so the toggles and this label show the newly
        // active profile.
        this.addRenderableWidget(Button.builder(profileLabel(), button -> {
                    GarviFenClient.cycleProfileFromMenu();
                    this.rebuildWidgets();
                })
                .bounds(x, y + 288, buttonWidth, 20)
                .build());
        // Kept 24 pixels below the profile button, while Done gets an extra 12-pixel gap.
        this.addRenderableWidget(Button.builder(Component.translatable("text.garvifen.config.save_current_loadout"), button -> openProfileSaveScreen())
                .bounds(x, y + 312, buttonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> closeAndSave())
                .bounds(x, y + 348, buttonWidth, 20)
                .build());
    }

    @Override
    public void onClose() {
        // Escape goes through the same path as Done, so settings are saved either way.
        closeAndSave();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.title, this.width / 2, 32, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.translatable("text.garvifen.config.vanilla_fallback"),
                this.width / 2, 50, 0xFFA0A0A0);
    }

    private void addToggleButton(int x, int y, String key, boolean initialValue, ToggleConsumer consumer) {
        // A one-element array gives the click lambda a mutable copy of this button's state, and
        // each toggle gets its own array.
        boolean[] value = new boolean[] {initialValue};
        Button button = Button.builder(toggleLabel(key, value[0]), clicked -> {
                    value[0] = !value[0];
                    // The setter is called before the label changes. The label follows this local
                    // value and does not re-read the client.
                    consumer.accept(value[0]);
                    clicked.setMessage(toggleLabel(key, value[0]));
                })
                .bounds(x, y, 220, 20)
                .build();
        this.addRenderableWidget(button);
    }

    private Component toggleLabel(String key, boolean enabled) {
        // Combines the setting name with the game's own on/off wording.
        return Component.translatable("text.garvifen.config.vanilla_toggle",
                Component.translatable(key),
                Component.translatable(enabled ? "options.on" : "options.off"));
    }

    private Component profileLabel() {
        return Component.translatable("text.garvifen.config.active_profile.value",
                GarviFenClient.getActiveProfileName());
    }

    private void openProfileSaveScreen() {
        // Saves first and passes this screen as the return target, so Cancel comes back here, and
        // passes parent on for the screen built after a successful save.
        GarviFenClient.saveFromMenu();
        this.minecraft.gui.setScreen(new GarviFenProfileSaveScreen(this, this.parent));
    }

    private void closeAndSave() {
        // Saves before switching, so the parent screen opens with the settings already written.
        GarviFenClient.saveFromMenu();
        this.minecraft.gui.setScreen(this.parent);
    }

    @FunctionalInterface
    private interface ToggleConsumer {
        void accept(boolean enabled);
    }
}
