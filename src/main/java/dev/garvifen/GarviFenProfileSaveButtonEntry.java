package dev.garvifen;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Cloth Config row with a button that opens the save-as-profile screen. Cancel there returns to the
 * open settings screen; a successful save opens a new settings screen under parent.
 */
public final class GarviFenProfileSaveButtonEntry extends AbstractConfigListEntry<Void> {
    private final Screen parent;

    public GarviFenProfileSaveButtonEntry(Screen parent) {
        super(Component.translatable("text.garvifen.config.save_current_loadout"));
        this.parent = parent;
    }

    @Override
    public Void getValue() {
        return null;
    }

    @Override
    public Component getValueText() {
        return Component.translatable("text.garvifen.config.save_profile.title");
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(new GarviFenProfileSaveScreen(minecraft.gui.screen(), this.parent));
        return true;
    }
}
