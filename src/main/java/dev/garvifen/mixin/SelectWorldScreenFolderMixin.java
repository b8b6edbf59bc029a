/*
 * Adds folder navigation to the singleplayer world list when play-screen folders are enabled and
 * the list is a ZfdWorldFolderList. init loads the folders and adds back, open, move-out and
 * new-folder buttons with a path line. Escape and back climb to the parent folder, each vanilla
 * button-status update is followed by the folder rules, and closing the screen saves the folders.
 * While the search box holds text the folder buttons are disabled, and named entries disable the
 * vanilla world actions.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;
import dev.garvifen.folders.ZfdFolderNameScreen;
import dev.garvifen.folders.ZfdSingleplayerFolderEntry;
import dev.garvifen.folders.ZfdSingleplayerNamedEntry;
import dev.garvifen.folders.ZfdWorldFolderList;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SelectWorldScreen.class)
public abstract class SelectWorldScreenFolderMixin extends Screen {
    /**
     * Screen to return to when back is pressed at the root folder.
     */
    @Shadow
    @Final
    protected Screen lastScreen;
    @Shadow
    private WorldSelectionList list;
    @Shadow
    private net.minecraft.client.gui.components.Button playWorldButton;
    @Shadow
    private net.minecraft.client.gui.components.Button recreateButton;
    @Shadow
    protected EditBox searchBox;
    @Shadow
    private net.minecraft.client.gui.components.Button editButton;
    @Shadow
    private net.minecraft.client.gui.components.Button deleteButton;
    @Unique
    private net.minecraft.client.gui.components.Button garvifen$backButton;
    @Unique
    private net.minecraft.client.gui.components.Button garvifen$openButton;
    @Unique
    private net.minecraft.client.gui.components.Button garvifen$moveOutButton;
    @Unique
    private net.minecraft.client.gui.components.Button garvifen$newFolderButton;

    protected SelectWorldScreenFolderMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void garvifen$addFolderControls(CallbackInfo ci) {
        // Without folders enabled and the folder list subclass, the extra buttons stay null, which
        // the repositioning and button-update code check for.
        if (!GarviFenClient.arePlayScreenFoldersEnabled() || !(this.list instanceof ZfdWorldFolderList folders)) {
            return;
        }

        // Loaded before any control that reads or changes the folders is created.
        folders.garvifen$loadFolders();
        this.garvifen$backButton = this.addRenderableWidget(Button.builder(Component.translatable("text.garvifen.folders.back"), button -> {
            // Back climbs one folder, and leaves to the previous screen only when there is no
            // parent.
            if (!folders.garvifen$openParentFolder()) {
                this.minecraft.gui.setScreen(this.lastScreen);
            }
        }).bounds(8, 8, 54, 20).build());
        // Unlike the server list, folders open through this separate button rather than through
        // the play button.
        this.garvifen$openButton = this.addRenderableWidget(Button.builder(Component.translatable("text.garvifen.folders.open"), button -> folders.garvifen$openSelectedFolder())
                .bounds(66, 8, 54, 20)
                .build());
        this.garvifen$moveOutButton = this.addRenderableWidget(Button.builder(Component.translatable("text.garvifen.folders.move_out"), button -> folders.garvifen$moveSelectedToParent())
                .bounds(124, 8, 72, 20)
                .build());
        // The name screen is given this screen and the list's addFolder method as a callback.
        this.garvifen$newFolderButton = this.addRenderableWidget(Button.builder(Component.translatable("text.garvifen.folders.new_folder"), button -> this.minecraft.gui.setScreen(new ZfdFolderNameScreen(this, folders::garvifen$addFolder)))
                .bounds(200, 8, 92, 20)
                .build());
        // The path line beside the buttons shows the open folder, for example "Work > Test".
        folders.garvifen$setPathWidget(this.addRenderableWidget(new StringWidget(296, 14, this.width - 304, 9, Component.empty(), this.font)));
        // Sets the first button states for the current selection and search text.
        this.garvifen$updateFolderButtons();
    }

    @Inject(method = "repositionElements", at = @At("RETURN"))
    private void garvifen$positionFolderControls(CallbackInfo ci) {
        // Reapplies init's fixed coordinates after the vanilla layout runs.
        if (this.garvifen$backButton != null) {
            this.garvifen$backButton.setPosition(8, 8);
        }
        if (this.garvifen$openButton != null) {
            this.garvifen$openButton.setPosition(66, 8);
        }
        if (this.garvifen$moveOutButton != null) {
            this.garvifen$moveOutButton.setPosition(124, 8);
        }
        if (this.garvifen$newFolderButton != null) {
            this.garvifen$newFolderButton.setPosition(200, 8);
        }
    }

    /**
     * Runs after vanilla has set play, recreate, edit and delete from the selected level, so the
     * folder rules below take precedence.
     */
    @Inject(method = "updateButtonStatus", at = @At("RETURN"))
    private void garvifen$updateFolderSelection(LevelSummary levelSummary, CallbackInfo ci) {
        this.garvifen$updateFolderButtons();
    }

    @Inject(method = "removed", at = @At("RETURN"))
    private void garvifen$saveFoldersOnClose(CallbackInfo ci) {
        // Saving depends on the list type alone, not on the folders setting.
        if (this.list instanceof ZfdWorldFolderList folders) {
            folders.garvifen$saveFolders();
        }
    }

    /**
     * Escape inside a subfolder goes up one level and keeps the screen open; at the root or with
     * folders off, it closes as usual.
     */
    public boolean shouldCloseOnEsc() {
        if (GarviFenClient.arePlayScreenFoldersEnabled() && this.list instanceof ZfdWorldFolderList folders) {
            if (folders.garvifen$isRootFolder()) {
                return true;
            }
            folders.garvifen$openParentFolder();
            return false;
        }
        return true;
    }

    @Unique
    private void garvifen$updateFolderButtons() {
        // A null back button means init skipped the folder controls.
        if (!GarviFenClient.arePlayScreenFoldersEnabled() || !(this.list instanceof ZfdWorldFolderList folders) || this.garvifen$backButton == null) {
            return;
        }

        WorldSelectionList.Entry selected = this.list.getSelected();
        // Any search text turns off all four folder buttons; a null search box counts as not
        // searching.
        boolean searching = this.searchBox != null && !this.searchBox.getValue().isEmpty();
        this.garvifen$backButton.active = !searching;
        this.garvifen$newFolderButton.active = !searching;
        this.garvifen$openButton.active = selected instanceof ZfdSingleplayerFolderEntry && !searching;
        // Move out needs a selection and a current folder below the root.
        this.garvifen$moveOutButton.active = selected != null && !folders.garvifen$isRootFolder() && !searching;

        // Named entries turn off all four vanilla world actions; other entries keep what vanilla
        // set.
        if (selected instanceof ZfdSingleplayerNamedEntry) {
            this.playWorldButton.active = false;
            this.recreateButton.active = false;
            this.editButton.active = false;
            this.deleteButton.active = false;
        }
    }
}
