/*
 * Lets an online server entry be moved up or down within the current folder, either with Shift+Up
 * or Shift+Down or by a left click in the top-left or bottom-left quarter of a 32-pixel square at
 * the entry's content origin. Both handlers turn their input into a step of -1 or +1 and pass it
 * to garvifen$handleReorder, which swaps the entry through the enclosing list's folder interface.
 * Setting the return value to true cancels the entry's own handling; when garvifen$handleReorder
 * returns false, that handling runs as usual.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;
import dev.garvifen.folders.ZfdMultiplayerFolderList;

import java.util.List;

import net.minecraft.client.gui.components.SelectableEntry;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerSelectionList.OnlineServerEntry.class)
public abstract class ServerSelectionListOnlineEntryFolderMixin {
	/**
	 * The ServerSelectionList that encloses this entry, which must implement the folder interface
	 * for reordering to happen.
	 */
	@Shadow @Final private ServerSelectionList this$0;

	@Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
	private void garvifen$reorderWithFolders(KeyEvent input, CallbackInfoReturnable<Boolean> cir) {
		if (!input.hasShiftDown()) return;

		int delta = switch (input.key()) {
			case GLFW.GLFW_KEY_DOWN -> 1;
			case GLFW.GLFW_KEY_UP -> -1;
			default -> 0;
		};
		if (delta != 0 && this.garvifen$handleReorder(delta)) cir.setReturnValue(true);
	}

	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
	private void garvifen$reorderWithFolders(MouseButtonEvent click, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
		if (click.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;

		ServerSelectionList.OnlineServerEntry entry = (ServerSelectionList.OnlineServerEntry) (Object) this;
		int relativeX = (int) click.x() - entry.getContentX();
		int relativeY = (int) click.y() - entry.getContentY();
		// Top quarter means move up, bottom quarter means move down, and any other point leaves
		// the click to the entry.
		int delta = ((SelectableEntry) this).mouseOverTopLeftQuarter(relativeX, relativeY, 32) ? -1
			: ((SelectableEntry) this).mouseOverBottomLeftQuarter(relativeX, relativeY, 32) ? 1 : 0;
		if (delta != 0 && this.garvifen$handleReorder(delta)) cir.setReturnValue(true);
	}

	@Unique
	private boolean garvifen$handleReorder(int delta) {
		if (!GarviFenClient.arePlayScreenFoldersEnabled() || !(this.this$0 instanceof ZfdMultiplayerFolderList folderList)) return false;

		ServerSelectionList.Entry entry = (ServerSelectionList.Entry) (Object) this;
		List<ServerSelectionList.Entry> entries = folderList.garvifen$currentEntries();
		int index = entries.indexOf(entry);
		// An entry that is not in the current folder's list is left to its own handling.
		if (index < 0) return false;

		int newIndex = index + delta;
		// At either end of the list there is no move, but true is still returned so the event is
		// consumed.
		if (newIndex < 0 || newIndex >= entries.size()) return true;

		folderList.garvifen$swapEntries(index, newIndex);
		return true;
	}
}
