/*
 * Adds folder navigation to the multiplayer server list when play-screen folders are enabled and
 * the list is a ZfdMultiplayerFolderList. init loads the folders and adds back, move-out and
 * new-folder buttons plus a path line. Joining a folder opens it instead of connecting, and Escape
 * and back climb to the parent folder. Each selection change recomputes which buttons are usable,
 * and closing the screen saves the folders.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;
import dev.garvifen.folders.ZfdFolderNameScreen;
import dev.garvifen.folders.ZfdMultiplayerFolderEntry;
import dev.garvifen.folders.ZfdMultiplayerFolderList;
import dev.garvifen.folders.ZfdMultiplayerNamedEntry;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(JoinMultiplayerScreen.class)
public abstract class JoinMultiplayerScreenFolderMixin extends Screen {
    /**
     * Screen to return to when back is pressed at the root folder.
     */
    @Shadow
    @Final
    private Screen lastScreen;
    @Shadow
    protected ServerSelectionList serverSelectionList;
    @Shadow
    private net.minecraft.client.gui.components.Button selectButton;
    @Shadow
    private net.minecraft.client.gui.components.Button editButton;
    @Shadow
    private net.minecraft.client.gui.components.Button deleteButton;
    @Unique
    private net.minecraft.client.gui.components.Button garvifen$backButton;
    @Unique
    private net.minecraft.client.gui.components.Button garvifen$moveOutButton;
    @Unique
    private net.minecraft.client.gui.components.Button garvifen$newFolderButton;

    protected JoinMultiplayerScreenFolderMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void garvifen$addFolderControls(CallbackInfo ci) {
        // Without folders enabled and the folder list subclass, the extra buttons stay null, which
        // the repositioning and button-state code check for.
        if (!GarviFenClient.arePlayScreenFoldersEnabled() || !(this.serverSelectionList instanceof ZfdMultiplayerFolderList folders)) {
            return;
        }

        // Folders are loaded before any control that reads or changes them is created.
        folders.garvifen$loadFolders();
        this.garvifen$backButton = this.addRenderableWidget(Button.builder(Component.translatable("text.garvifen.folders.back"), button -> {
            // Back climbs one folder, and leaves to the previous screen only when there is no
            // parent.
            if (!folders.garvifen$openParentFolder()) {
                this.minecraft.gui.setScreen(this.lastScreen);
            }
        }).bounds(8, 8, 54, 20).build());
        this.garvifen$moveOutButton = this.addRenderableWidget(Button.builder(Component.translatable("text.garvifen.folders.move_out"), button -> folders.garvifen$moveSelectedToParent())
                .bounds(66, 8, 72, 20)
                .build());
        // The name screen is given this screen and the list's addFolder method as a callback.
        this.garvifen$newFolderButton = this.addRenderableWidget(Button.builder(Component.translatable("text.garvifen.folders.new_folder"), button -> this.minecraft.gui.setScreen(new ZfdFolderNameScreen(this, folders::garvifen$addFolder)))
                .bounds(142, 8, 92, 20)
                .build());
        // The path line beside the buttons shows the open folder, for example "Work > Test".
        folders.garvifen$setPathWidget(this.addRenderableWidget(new StringWidget(238, 14, this.width - 246, 9, Component.empty(), this.font)));
        // Sets the first button states for whatever selection the list already has.
        this.garvifen$updateFolderButtonStates();
    }

    @Inject(method = "repositionElements", at = @At("RETURN"))
    private void garvifen$positionFolderControls(CallbackInfo ci) {
        // Reapplies init's fixed coordinates after the vanilla layout runs.
        if (this.garvifen$backButton != null) {
            this.garvifen$backButton.setPosition(8, 8);
        }
        if (this.garvifen$moveOutButton != null) {
            this.garvifen$moveOutButton.setPosition(66, 8);
        }
        if (this.garvifen$newFolderButton != null) {
            this.garvifen$newFolderButton.setPosition(142, 8);
        }
    }

    /**
     * Joining a folder entry opens it and cancels the join, so no connection starts; other entries
     * join as usual.
     */
    @Inject(method = "join", at = @At("HEAD"), cancellable = true)
    private void garvifen$openSelectedFolder(CallbackInfo ci) {
        if (GarviFenClient.arePlayScreenFoldersEnabled() && this.serverSelectionList.getSelected() instanceof ZfdMultiplayerFolderEntry folder) {
            ((ZfdMultiplayerFolderList) this.serverSelectionList).garvifen$setCurrentFolder(folder);
            ci.cancel();
        }
    }

    /**
     * Runs after vanilla has set the select, edit and delete buttons, so the folder rules below
     * take precedence.
     */
    @Inject(method = "onSelectedChange", at = @At("RETURN"))
    private void garvifen$updateFolderSelection(CallbackInfo ci) {
        this.garvifen$updateFolderButtonStates();
    }

    /**
     * Saving depends only on the list type, not on the folders setting.
     */
    @Inject(method = "removed", at = @At("RETURN"))
    private void garvifen$saveFoldersOnClose(CallbackInfo ci) {
        if (this.serverSelectionList instanceof ZfdMultiplayerFolderList folders) {
            folders.garvifen$saveFolders();
        }
    }

    /**
     * Escape inside a subfolder goes up one level and keeps the screen open; at the root or with
     * folders off, it closes as usual.
     */
    public boolean shouldCloseOnEsc() {
        if (GarviFenClient.arePlayScreenFoldersEnabled() && this.serverSelectionList instanceof ZfdMultiplayerFolderList folders) {
            if (folders.garvifen$isRootFolder()) {
                return true;
            }
            folders.garvifen$openParentFolder();
            return false;
        }
        return true;
    }

    @Unique
    private void garvifen$updateFolderButtonStates() {
        // A null back button means init skipped the folder controls, so there is nothing to
        // update.
        if (!GarviFenClient.arePlayScreenFoldersEnabled() || !(this.serverSelectionList instanceof ZfdMultiplayerFolderList folders) || this.garvifen$backButton == null) {
            return;
        }

        ServerSelectionList.Entry selected = this.serverSelectionList.getSelected();
        // Move out needs a selection other than the LAN header or a LAN server, and a current
        // folder below the root.
        this.garvifen$moveOutButton.active = selected != null && !(selected instanceof ServerSelectionList.LANHeader) && !(selected instanceof ServerSelectionList.NetworkServerEntry) && !folders.garvifen$isRootFolder();
        // Folder entries reuse the select button as an open button, while edit and delete stay
        // off.
        if (selected instanceof ZfdMultiplayerFolderEntry) {
            this.selectButton.active = true;
            this.selectButton.setMessage(Component.translatable("text.garvifen.folders.open"));
            this.editButton.active = false;
            this.deleteButton.active = false;
        } else if (selected instanceof ZfdMultiplayerNamedEntry) {
            // Named entries turn off all three vanilla actions.
            this.selectButton.active = false;
            this.editButton.active = false;
            this.deleteButton.active = false;
        } else {
            // For servers the vanilla active states stand, but the label is reset because an
            // earlier folder selection may have changed it to open.
            this.selectButton.setMessage(Component.translatable("selectServer.select"));
        }
    }
}
