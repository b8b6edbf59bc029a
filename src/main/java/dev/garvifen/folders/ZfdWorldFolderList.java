/*
 * Operations the world selection list exposes so its folder and label rows can move through the
 * folder tree, move and reorder entries, and save the layout. The current folder's view is split
 * into synthetic entries (folders and labels) and world entries, each returned as its own list.
 * Rows reach these methods by casting their WorldSelectionList to this type.
 */
package dev.garvifen.folders;

import java.util.List;

import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;

public interface ZfdWorldFolderList {
	List<ZfdSingleplayerNamedEntry> garvifen$currentSyntheticEntries();

	List<WorldSelectionList.WorldListEntry> garvifen$currentWorldEntries();

	ZfdSingleplayerFolderEntry garvifen$currentFolder();

	boolean garvifen$isRootFolder();

	void garvifen$setCurrentFolder(ZfdSingleplayerFolderEntry folder);

	boolean garvifen$openParentFolder();

	void garvifen$openSelectedFolder();

	void garvifen$moveSelectedToParent();

	void garvifen$moveSelectedInto(ZfdSingleplayerFolderEntry folder);

	void garvifen$addFolder(String name);

	/**
	 * Both indices refer to positions in garvifen$currentSyntheticEntries(), not to the world
	 * entries.
	 */
	void garvifen$swapSyntheticEntries(int first, int second);

	void garvifen$refreshAndSave();

	void garvifen$saveFolders();

	void garvifen$setPathWidget(StringWidget pathWidget);

	void garvifen$loadFolders();
}
