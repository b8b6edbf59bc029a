/*
 * Operations the multiplayer server list exposes so its folder and label rows can move through the
 * folder tree, move and reorder entries, and save the layout. Rows reach these methods by casting
 * their ServerSelectionList to this type.
 */
package dev.garvifen.folders;

import java.util.List;

import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;

public interface ZfdMultiplayerFolderList {
	List<ServerSelectionList.Entry> garvifen$currentEntries();

	ZfdMultiplayerFolderEntry garvifen$currentFolder();

	boolean garvifen$isRootFolder();

	void garvifen$setCurrentFolder(ZfdMultiplayerFolderEntry folder);

	boolean garvifen$openParentFolder();

	void garvifen$moveSelectedToParent();

	void garvifen$moveSelectedInto(ZfdMultiplayerFolderEntry folder);

	void garvifen$addFolder(String name);

	/**
	 * Both indices refer to positions in garvifen$currentEntries().
	 */
	void garvifen$swapEntries(int first, int second);

	void garvifen$refreshAndSave();

	void garvifen$saveFolders();

	void garvifen$setPathWidget(StringWidget pathWidget);

	void garvifen$loadFolders();
}
