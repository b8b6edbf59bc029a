/*
 * Organizes the multiplayer server list into a tree of folders under a hidden root and shows only
 * the current folder's entries, followed by the LAN header and LAN servers. Moving, adding and
 * swapping entries change the current folder's entry list and then call garvifen$refreshAndSave,
 * which rebuilds the visible rows through the injected refreshEntries handler and writes the whole
 * tree as NBT to organizable_servers.dat in the game directory. Loading matches saved server
 * records to the online servers by name and address, and any server not matched is appended to the
 * root. Loading, saving and the replacement refresh all return early when play-screen folders are
 * disabled, so the list's own refresh runs instead.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;
import dev.garvifen.folders.ZfdMultiplayerFolderEntry;
import dev.garvifen.folders.ZfdMultiplayerFolderList;
import dev.garvifen.folders.ZfdMultiplayerLabelEntry;
import dev.garvifen.folders.ZfdMultiplayerNamedEntry;
import dev.garvifen.folders.ZfdPlayFolders;

import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerSelectionList.class)
public abstract class ServerSelectionListFolderMixin extends ObjectSelectionList<ServerSelectionList.Entry> implements ZfdMultiplayerFolderList {
	@Shadow @Final private JoinMultiplayerScreen screen;
	@Shadow @Final private List<ServerSelectionList.OnlineServerEntry> onlineServers;
	@Shadow @Final private ServerSelectionList.Entry lanHeader;
	@Shadow @Final private List<ServerSelectionList.NetworkServerEntry> networkServers;
	@Shadow protected abstract void refreshEntries();

	/**
	 * The root has a null parent, which is how garvifen$currentPath stops before it, so its name
	 * never appears in the path.
	 */
	@Unique private final ZfdMultiplayerFolderEntry garvifen$rootFolder = new ZfdMultiplayerFolderEntry((ServerSelectionList) (Object) this, this.screen, null, "root");
	/**
	 * Shared state for every operation here: moves, adds and swaps act on this folder, and
	 * garvifen$isRootFolder compares it with the root by identity.
	 */
	@Unique private ZfdMultiplayerFolderEntry garvifen$currentFolder = this.garvifen$rootFolder;
	@Unique private net.minecraft.client.gui.components.StringWidget garvifen$pathWidget;

	public ServerSelectionListFolderMixin(Minecraft client, int width, int height, int y, int itemHeight) {
		super(client, width, height, y, itemHeight);
	}

	@Override
	public List<ServerSelectionList.Entry> garvifen$currentEntries() {
		return this.garvifen$currentFolder.entries();
	}

	@Override
	public ZfdMultiplayerFolderEntry garvifen$currentFolder() {
		return this.garvifen$currentFolder;
	}

	@Override
	public boolean garvifen$isRootFolder() {
		return this.garvifen$currentFolder == this.garvifen$rootFolder;
	}

	@Override
	public void garvifen$setCurrentFolder(ZfdMultiplayerFolderEntry folder) {
		this.garvifen$currentFolder = folder;
		// Clearing the selection first lets the injected refresh reset the scroll to the top of
		// the newly opened folder.
		this.setSelected(null);
		this.refreshEntries();
	}

	@Override
	public boolean garvifen$openParentFolder() {
		if (this.garvifen$isRootFolder()) return false;

		ZfdMultiplayerFolderEntry oldFolder = this.garvifen$currentFolder;
		this.garvifen$currentFolder = this.garvifen$currentFolder.parent();
		this.refreshEntries();
		// Set after the refresh so the folder just left is highlighted among the parent's rows;
		// navigation alone is not saved.
		this.setSelected(oldFolder);
		return true;
	}

	/**
	 * Does nothing at the root, with nothing selected, or on the LAN header or a LAN server, which
	 * belong to the network list and not to a folder. A moved folder takes
	 * its whole subtree, and its parent link is repointed so paths and ancestry checks follow the
	 * move.
	 */
	@Override
	public void garvifen$moveSelectedToParent() {
		if (this.garvifen$isRootFolder()) return;

		ServerSelectionList.Entry entry = this.getSelected();
		if (entry == null || entry instanceof ServerSelectionList.LANHeader || entry instanceof ServerSelectionList.NetworkServerEntry) return;

		// Removed before re-adding so the entry is never listed in two folders.
		this.garvifen$currentFolder.entries().remove(entry);

		ZfdMultiplayerFolderEntry parent = this.garvifen$currentFolder.parent();
		if (entry instanceof ZfdMultiplayerFolderEntry folder) folder.parent(parent);
		// Appended at the end of the parent's entries.
		parent.entries().add(entry);

		this.setSelected(null);
		this.garvifen$refreshAndSave();
	}

	/**
	 * Refuses to move a folder into itself or into one of its own descendants. Either move would
	 * cut that branch off from the root as a loop. LAN entries stay in the network list.
	 */
	@Override
	public void garvifen$moveSelectedInto(ZfdMultiplayerFolderEntry folder) {
		ServerSelectionList.Entry entry = this.getSelected();
		if (entry == null || entry == folder || entry instanceof ServerSelectionList.LANHeader || entry instanceof ServerSelectionList.NetworkServerEntry) return;
		// Walks up from the target folder to the root; for example, moving folder A into A > B
		// finds A on B's chain and refuses.
		if (garvifen$containsFolder(folder, entry)) return;

		this.garvifen$currentFolder.entries().remove(entry);

		if (entry instanceof ZfdMultiplayerFolderEntry subFolder) subFolder.parent(folder);
		folder.entries().add(entry);

		this.setSelected(null);
		this.garvifen$refreshAndSave();
	}

	@Override
	public void garvifen$addFolder(String name) {
		// The new folder's parent is the current folder; it is appended last and selected, so the
		// refresh keeps the scroll position.
		ZfdMultiplayerFolderEntry folder = new ZfdMultiplayerFolderEntry((ServerSelectionList) (Object) this, this.screen, this.garvifen$currentFolder, name);

		this.garvifen$currentFolder.entries().add(folder);
		this.setSelected(folder);
		this.garvifen$refreshAndSave();
	}

	@Override
	public void garvifen$swapEntries(int firstIndex, int secondIndex) {
		// The folder's entries come first in children(), so indices match after the refresh
		Collections.swap(this.garvifen$currentFolder.entries(), firstIndex, secondIndex);
		// Both indices must lie within the folder's entries, or Collections.swap throws
		// IndexOutOfBoundsException; garvifen$handleReorder checks the range before calling.
		this.garvifen$refreshAndSave();
		this.setSelected(this.children().get(secondIndex));
		// Selection follows the moved entry to its new index, and scrolling keeps it visible.
		this.scrollToEntry(this.getSelected());
	}

	@Override
	public void garvifen$refreshAndSave() {
		this.refreshEntries();
		this.garvifen$saveFolders();
	}

	@Override
	public void garvifen$saveFolders() {
		if (!GarviFenClient.arePlayScreenFoldersEnabled()) return;

		// Declared outside the try so that a failure after the temp file is created can still
		// delete it.
		Path tempPath = null;
		try {
			CompoundTag root = garvifen$writeFolder(this.garvifen$rootFolder);
			Path gameDir = this.minecraft.gameDirectory.toPath();
			// The temp file is made in the same directory as the target, so the final move stays
			// within one directory.
			tempPath = Files.createTempFile(gameDir, "organizable_servers", ".dat");
			NbtIo.write(root, tempPath);
			// Any failure above leaves the existing file untouched and is not reported.
			garvifen$replaceFile(gameDir.resolve("organizable_servers.dat"), tempPath, gameDir.resolve("organizable_servers.dat_old"));
		} catch (Exception ignored) {
			if (tempPath != null) {
				try {
					Files.deleteIfExists(tempPath);
				} catch (Exception ignored2) {}
			}
		}
	}

	@Override
	public void garvifen$setPathWidget(net.minecraft.client.gui.components.StringWidget widget) {
		this.garvifen$pathWidget = widget;
		this.garvifen$updatePathWidget();
	}

	@Override
	public void garvifen$loadFolders() {
		if (!GarviFenClient.arePlayScreenFoldersEnabled()) return;

		// A copy, so matched servers can be removed from it without changing onlineServers.
		List<ServerSelectionList.OnlineServerEntry> unusedServers = new ArrayList<>(this.onlineServers);
		// The path is captured before the tree is cleared so the view can return to the same
		// folder by name. At the root (as on the first load) the saved "current" flag is kept, and
		// it also takes effect when the old path no longer resolves.
		List<String> oldPath = this.garvifen$currentPath();
		this.garvifen$rootFolder.entries().clear();
		this.garvifen$currentFolder = this.garvifen$rootFolder;

		try {
			CompoundTag root = NbtIo.read(this.minecraft.gameDirectory.toPath().resolve("organizable_servers.dat"));
			// A null result leaves the root empty, so every online server ends up at the root
			// below.
			if (root != null) garvifen$readFolder(this.garvifen$rootFolder, root, unusedServers);
		} catch (Exception ignored) {}

		// Servers with no saved record keep their list order and follow the saved entries.
		for (ServerSelectionList.OnlineServerEntry server : unusedServers) this.garvifen$rootFolder.entries().add(server);

		ZfdMultiplayerFolderEntry oldFolder = this.garvifen$folderAtPath(oldPath);
		if (oldFolder != null && !oldPath.isEmpty()) this.garvifen$currentFolder = oldFolder;

		this.refreshEntries();
	}

	@Inject(method = "refreshEntries", at = @At("HEAD"), cancellable = true)
	private void garvifen$refreshFolderEntries(CallbackInfo ci) {
		if (!GarviFenClient.arePlayScreenFoldersEnabled()) return;

		// Rows are added in a fixed order: folder entries, then the LAN header, then the LAN
		// servers, so row indices from zero match the folder's entry indices.
		this.clearEntries();
		this.garvifen$currentFolder.entries().forEach(this::addEntry);
		this.addEntry(this.lanHeader);
		this.networkServers.forEach(this::addEntry);
		// The scroll position is reset only when nothing is selected, which lets
		// garvifen$openParentFolder and garvifen$addFolder keep their view.
		if (this.getSelected() == null) this.setScrollAmount(0D);
		this.garvifen$updatePathWidget();
		// Cancelling skips the list's own refresh, which would rebuild a flat list from
		// onlineServers.
		ci.cancel();
	}

	@Unique
	private void garvifen$readFolder(ZfdMultiplayerFolderEntry folder, CompoundTag source, List<ServerSelectionList.OnlineServerEntry> unusedServers) {
		ListTag entries = source.getListOrEmpty("entries");
		for (int i = 0; i < entries.size(); i++) {
			CompoundTag entry = entries.getCompoundOrEmpty(i);
			String typeName = ZfdPlayFolders.entryType(entry, true);
			if (ZfdPlayFolders.TYPE_SERVER.equals(typeName)) {
				// The matched server is removed from unusedServers even when hidden, so a hidden
				// server does not reappear at the root; a repeated record finds no server left and
				// is dropped.
				ServerSelectionList.OnlineServerEntry server = garvifen$removeServer(unusedServers, entry.getStringOr("name", ""), entry.getStringOr("ip", ""));
				if (!entry.getBooleanOr("hidden", false) && server != null) folder.entries().add(server);
			} else if (ZfdPlayFolders.TYPE_FOLDER.equals(typeName)) {
				ZfdMultiplayerFolderEntry child = new ZfdMultiplayerFolderEntry((ServerSelectionList) (Object) this, this.screen, folder, ZfdPlayFolders.entryName(entry));
				// Checked before recursing, so in depth-first order the last folder flagged
				// current wins, including one nested inside this child.
				if (entry.getBooleanOr("current", false)) this.garvifen$currentFolder = child;
				garvifen$readFolder(child, entry, unusedServers);
				folder.entries().add(child);
			} else {
				// Any other type name is kept as a label entry with its saved type and name.
				folder.entries().add(new ZfdMultiplayerLabelEntry((ServerSelectionList) (Object) this, typeName, ZfdPlayFolders.entryName(entry)));
			}
		}
	}

	@Unique
	private CompoundTag garvifen$writeFolder(ZfdMultiplayerFolderEntry folder) {
		ListTag entries = new ListTag();
		for (ServerSelectionList.Entry entry : folder.entries()) {
			CompoundTag tag;
			// Every server is written with hidden set to false.
			if (entry instanceof ServerSelectionList.OnlineServerEntry onlineEntry) {
				ServerData data = onlineEntry.getServerData();

				tag = new CompoundTag();
				tag.putString("type", ZfdPlayFolders.TYPE_SERVER);
				tag.putString("name", data.name);
				tag.putString("ip", data.ip);
				tag.putBoolean("hidden", false);
			} else if (entry instanceof ZfdMultiplayerFolderEntry subFolder) {
				tag = garvifen$writeFolder(subFolder);
				tag.putString("type", ZfdPlayFolders.TYPE_FOLDER);
				tag.putString("name", subFolder.garvifen$name());
				// The root is never written as a subfolder, so when the current folder is the root
				// no flag is written and loading stays at the root.
				if (subFolder == this.garvifen$currentFolder) tag.putBoolean("current", true);
			} else if (entry instanceof ZfdMultiplayerNamedEntry namedEntry) {
				tag = new CompoundTag();
				tag.putString("type", namedEntry.garvifen$type());
				tag.putString("name", namedEntry.garvifen$name());
			} else {
				// Entries of any other kind are left out of the file.
				continue;
			}
			entries.add(tag);
		}

		CompoundTag result = new CompoundTag();
		result.put("entries", entries);
		return result;
	}

	@Unique
	private ServerSelectionList.OnlineServerEntry garvifen$removeServer(List<ServerSelectionList.OnlineServerEntry> onlineServers, String name, String ip) {
		for (int i = 0; i < onlineServers.size(); i++) {
			ServerData data = onlineServers.get(i).getServerData();
			if (!data.name.equals(name) || !data.ip.equals(ip)) continue;
			return onlineServers.remove(i);
		}
		return null;
	}

	@Unique
	private void garvifen$updatePathWidget() {
		if (this.garvifen$pathWidget == null) return;

		// Folder names joined root-first, for example "Survival > Modded"; at the root the text is
		// empty.
		this.garvifen$pathWidget.setMessage(Component.literal(String.join(" > ", this.garvifen$currentPath())).withColor(0xFFA0A0A0));
	}

	@Unique
	private List<String> garvifen$currentPath() {
		List<String> path = new ArrayList<>();
		// Stops at the folder whose parent is null, so the root is left out; the names are
		// collected from the current folder upward, then reversed.
		for (ZfdMultiplayerFolderEntry folder = this.garvifen$currentFolder; folder != null && folder.parent() != null; folder = folder.parent()) {
			path.add(folder.garvifen$name());
		}
		Collections.reverse(path);
		return path;
	}

	@Unique
	private ZfdMultiplayerFolderEntry garvifen$folderAtPath(List<String> path) {
		ZfdMultiplayerFolderEntry folder = this.garvifen$rootFolder;
		for (String name : path) {
			ZfdMultiplayerFolderEntry next = null;
			for (ServerSelectionList.Entry child : folder.entries()) {
				if (child instanceof ZfdMultiplayerFolderEntry childFolder && childFolder.garvifen$name().equals(name)) {
					next = childFolder;
					break;
				}
			}
			if (next == null) return null;
			folder = next;
		}
		return folder;
	}

	@Unique
	private static boolean garvifen$containsFolder(ZfdMultiplayerFolderEntry folder, ServerSelectionList.Entry entry) {
		if (!(entry instanceof ZfdMultiplayerFolderEntry target)) return false;

		for (ZfdMultiplayerFolderEntry test = folder; test != null; test = test.parent()) {
			if (test == target) return true;
		}
		return false;
	}

	@Unique
	private static void garvifen$replaceFile(Path destination, Path source, Path backup) throws Exception {
		if (Files.exists(destination)) Files.copy(destination, backup, StandardCopyOption.REPLACE_EXISTING);
		try {
			Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException | java.nio.file.FileAlreadyExistsException ignored) {
			Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
