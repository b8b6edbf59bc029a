/*
 * Adds a folder tree to the singleplayer world list. A root folder holds named entries (folders
 * and labels) and world entries, and the current folder picks which of them are listed. A map from
 * each world entry to its folder drives search results and lets a selected world reopen its own
 * folder. When the world list reloads, the pending summaries are matched against
 * organizable_worlds.dat in the game directory to rebuild the tree, and any worlds it does not
 * list go into the root. Moving, adding and swapping entries rebuild the visible rows and write
 * the tree back through a temp file and a backup copy. Loading, saving and the fillLevels
 * replacement all return early when GarviFenClient reports play-screen folders disabled.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;
import dev.garvifen.folders.ZfdPlayFolders;
import dev.garvifen.folders.ZfdSingleplayerFolderEntry;
import dev.garvifen.folders.ZfdSingleplayerLabelEntry;
import dev.garvifen.folders.ZfdSingleplayerNamedEntry;
import dev.garvifen.folders.ZfdWorldFolderList;

import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extending ObjectSelectionList lets this class call the list's inherited methods such as
 * clearEntries, addEntry, children and scrollToEntry, while ZfdWorldFolderList exposes the folder
 * operations to other code.
 */
@Mixin(WorldSelectionList.class)
public abstract class WorldSelectionListFolderMixin extends ObjectSelectionList<WorldSelectionList.Entry> implements ZfdWorldFolderList {
    /**
     * Cast to SelectWorldScreen each time a folder entry is built.
     */
    @Shadow
    @Final
    private Screen screen;

    /**
     * The future of level summaries that loadFolders attaches to; when it is null no load is
     * started.
     */
    @Shadow
    private CompletableFuture<List<LevelSummary>> pendingLevels;

    /**
     * The live search text; the no-argument updateEntries reads it and treats null as empty.
     */
    @Shadow
    private String filter;

    /**
     * Only called in search mode, with the trimmed, lower-cased search text.
     */
    @Shadow
    protected abstract boolean filterAccepts(String search, LevelSummary summary);

    @Shadow
    protected abstract void notifyListUpdated();

    @Override
    @Shadow
    public abstract void setSelected(WorldSelectionList.Entry entry);

    /**
     * Built with a null parent and the name "root"; currentPath stops at a folder whose parent is
     * null, so this name never appears in the path text.
     */
    @Unique
    private final ZfdSingleplayerFolderEntry garvifen$rootFolder = new ZfdSingleplayerFolderEntry((WorldSelectionList) (Object) this, (SelectWorldScreen) this.screen, null, "root");

    @Unique
    private ZfdSingleplayerFolderEntry garvifen$currentFolder = this.garvifen$rootFolder;

    /**
     * Holds every world entry currently in the tree. Its key set is the source of search results,
     * and updateEntries uses it to jump to a selected world's folder. Every move has to update it
     * along with the folder lists.
     */
    @Unique
    private final Map<WorldSelectionList.WorldListEntry, ZfdSingleplayerFolderEntry> garvifen$worldFolders = new HashMap<>();

    /**
     * Optional; while it is null, path text updates are skipped.
     */
    @Unique
    private StringWidget garvifen$pathWidget;

    public WorldSelectionListFolderMixin(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    @Override
    public List<ZfdSingleplayerNamedEntry> garvifen$currentSyntheticEntries() {
        return this.garvifen$currentFolder.syntheticEntries();
    }

    @Override
    public List<WorldSelectionList.WorldListEntry> garvifen$currentWorldEntries() {
        return this.garvifen$currentFolder.worldEntries();
    }

    @Override
    public ZfdSingleplayerFolderEntry garvifen$currentFolder() {
        return this.garvifen$currentFolder;
    }

    @Override
    public boolean garvifen$isRootFolder() {
        // The root is found by reference, not by name, so a child folder also named "root" is not
        // treated as the root.
        return this.garvifen$currentFolder == this.garvifen$rootFolder;
    }

    @Override
    public void garvifen$setCurrentFolder(ZfdSingleplayerFolderEntry folder) {
        this.garvifen$currentFolder = folder;
        // The selection is cleared first because updateEntries would otherwise switch back to the
        // folder of a selected world.
        this.setSelected(null);
        this.garvifen$updateEntries();
    }

    @Override
    public boolean garvifen$openParentFolder() {
        if (this.garvifen$isRootFolder()) {
            return false;
        }

        ZfdSingleplayerFolderEntry previous = this.garvifen$currentFolder;
        this.garvifen$currentFolder = this.garvifen$currentFolder.parent();
        // Cleared as in setCurrentFolder, so a selected world does not pull the view back down.
        this.setSelected(null);
        this.garvifen$updateEntries();
        // Selecting the folder just left, after the rebuild, highlights it among its parent's
        // entries so the user can see where they came from.
        this.setSelected(previous);
        return true;
    }

    @Override
    public void garvifen$openSelectedFolder() {
        // Only folder entries open; worlds and labels are ignored.
        if (this.getSelected() instanceof ZfdSingleplayerFolderEntry folder) {
            this.garvifen$setCurrentFolder(folder);
        }
    }

    @Override
    public void garvifen$moveSelectedToParent() {
        if (this.garvifen$isRootFolder()) {
            return;
        }

        WorldSelectionList.Entry selected = this.getSelected();
        if (selected == null) {
            return;
        }

        // The target is the current folder's parent; the root has none, which is why the root case
        // returned above.
        ZfdSingleplayerFolderEntry parent = this.garvifen$currentFolder.parent();

        if (selected instanceof WorldSelectionList.WorldListEntry worldEntry) {
            this.garvifen$currentFolder.worldEntries().remove(worldEntry);
            parent.worldEntries().add(worldEntry);
            this.garvifen$worldFolders.put(worldEntry, parent);
            this.garvifen$sortWorlds(parent.worldEntries());
        } else if (selected instanceof ZfdSingleplayerNamedEntry namedEntry) {
            this.garvifen$currentFolder.syntheticEntries().remove(namedEntry);
            if (namedEntry instanceof ZfdSingleplayerFolderEntry folder) {
                // A moved folder's parent link must follow it, or currentPath and containsFolder
                // would walk the old chain.
                folder.parent(parent);
            }

            // Moved entries are appended after the parent's existing named entries; worlds, in
            // contrast, are re-sorted.
            parent.syntheticEntries().add(namedEntry);
        }

        this.setSelected(null);
        this.garvifen$refreshAndSave();
    }

    @Override
    public void garvifen$moveSelectedInto(ZfdSingleplayerFolderEntry folder) {
        WorldSelectionList.Entry selected = this.getSelected();
        // Refuses an empty selection, moving a folder into itself, or moving it into one of its
        // own descendants. For example, moving A into A/B walks up from B, reaches A, and returns.
        if (selected == null || selected == folder || garvifen$containsFolder(folder, selected)) {
            return;
        }

        if (selected instanceof WorldSelectionList.WorldListEntry worldEntry) {
            this.garvifen$currentFolder.worldEntries().remove(worldEntry);
            folder.worldEntries().add(worldEntry);
            this.garvifen$worldFolders.put(worldEntry, folder);
            this.garvifen$sortWorlds(folder.worldEntries());
        } else if (selected instanceof ZfdSingleplayerNamedEntry namedEntry) {
            this.garvifen$currentFolder.syntheticEntries().remove(namedEntry);
            if (namedEntry instanceof ZfdSingleplayerFolderEntry movingFolder) {
                movingFolder.parent(folder);
            }

            folder.syntheticEntries().add(namedEntry);
        }

        this.setSelected(null);
        this.garvifen$refreshAndSave();
    }

    @Override
    public void garvifen$addFolder(String name) {
        // The new folder becomes a child of the current folder, is appended after its named
        // entries, and stays selected because the rebuild keeps a selection that is still listed.
        ZfdSingleplayerFolderEntry folder = new ZfdSingleplayerFolderEntry((WorldSelectionList) (Object) this, (SelectWorldScreen) this.screen, this.garvifen$currentFolder, name);
        this.garvifen$currentFolder.syntheticEntries().add(folder);
        this.setSelected(folder);
        this.garvifen$refreshAndSave();
    }

    @Override
    public void garvifen$swapSyntheticEntries(int from, int to) {
        // The indices refer to the current folder's named-entry list. With no search active,
        // updateEntries adds those entries first, so position to in children is the entry that was
        // just moved. For example, swap(0, 1) selects the entry that was at 0.
        java.util.Collections.swap(this.garvifen$currentFolder.syntheticEntries(), from, to);
        this.garvifen$refreshAndSave();
        this.setSelected(this.children().get(to));
        this.scrollToEntry(this.getSelected());
    }

    @Override
    public void garvifen$refreshAndSave() {
        // The rows are rebuilt before saving, so the screen reflects a change even if the write
        // fails.
        this.garvifen$updateEntries();
        this.garvifen$saveFolders();
    }

    @Override
    public void garvifen$saveFolders() {
        if (!GarviFenClient.arePlayScreenFoldersEnabled()) {
            return;
        }

        Path tempFile = null;
        try {
            // The whole tree is serialized from the root, including the flag on the current
            // folder.
            CompoundTag root = this.garvifen$writeFolder(this.garvifen$rootFolder);

            Path runDirectory = this.minecraft.gameDirectory.toPath();
            // Creating the temp file in the same directory keeps the later move on one file
            // system, where an atomic rename can apply.
            tempFile = Files.createTempFile(runDirectory, "organizable_worlds", ".dat");
            NbtIo.write(root, tempFile);
            garvifen$replaceFile(runDirectory.resolve("organizable_worlds.dat"), tempFile, runDirectory.resolve("organizable_worlds.dat_old"));
        } catch (Exception ignored) {
            if (tempFile != null) {
                try {
                    Files.deleteIfExists(tempFile);
                } catch (Exception ignored2) {
                }
            }
        }
    }

    @Override
    public void garvifen$setPathWidget(StringWidget widget) {
        this.garvifen$pathWidget = widget;
        // Shows the current path right away, as for an empty search.
        this.garvifen$updatePathWidget("");
    }

    @Override
    public void garvifen$loadFolders() {
        if (!GarviFenClient.arePlayScreenFoldersEnabled() || this.pendingLevels == null) {
            return;
        }

        // The Minecraft instance serves as the executor, so the tree is rebuilt as a task on that
        // executor rather than on the thread that produced the summaries.
        this.pendingLevels.thenAcceptAsync(this::garvifen$loadFromSummaries, this.minecraft);
    }

    /**
     * Runs at the end of reloadWorldList, so loading attaches to whatever pendingLevels holds at
     * that point.
     */
    @Inject(
            method = "reloadWorldList",
            at = @At("RETURN")
    )
    private void garvifen$loadFoldersAfterReload(CallbackInfo ci) {
        this.garvifen$loadFolders();
    }

    /**
     * When folders are enabled, the vanilla flat fill is cancelled and the rows come from the
     * folder tree; the summaries argument is not used.
     */
    @Inject(
            method = "fillLevels",
            at = @At("HEAD"),
            cancellable = true
    )
    private void garvifen$showFolderEntries(String search, List<LevelSummary> summaries, CallbackInfo ci) {
        if (!GarviFenClient.arePlayScreenFoldersEnabled()) {
            return;
        }

        this.garvifen$updateEntries(search);
        ci.cancel();
    }

    @Unique
    private void garvifen$loadFromSummaries(List<LevelSummary> levels) {
        // A mutable copy, so readFolder can remove each world it places and the leftovers can go
        // to the root.
        List<LevelSummary> remainingLevels = new ArrayList<>(levels);
        // The path is captured before the tree is cleared, so the user can stay in the same folder
        // after a reload.
        List<String> currentPath = this.garvifen$currentPath();
        this.garvifen$worldFolders.clear();
        this.garvifen$rootFolder.syntheticEntries().clear();
        this.garvifen$rootFolder.worldEntries().clear();
        this.garvifen$currentFolder = this.garvifen$rootFolder;

        try {
            // A null result skips reading. An exception leaves in place any entries that were read
            // before it.
            CompoundTag root = NbtIo.read(this.minecraft.gameDirectory.toPath().resolve("organizable_worlds.dat"));
            if (root != null) {
                this.garvifen$readFolder(this.garvifen$rootFolder, root, remainingLevels);
            }
        } catch (Exception ignored) {
        }

        // Worlds not listed in the saved layout go into the root folder
        for (LevelSummary summary : remainingLevels) {
            WorldSelectionList list = (WorldSelectionList) (Object) this;
            WorldSelectionList.WorldListEntry worldEntry = list.new WorldListEntry(list, summary);
            this.garvifen$rootFolder.worldEntries().add(worldEntry);
            this.garvifen$worldFolders.put(worldEntry, this.garvifen$rootFolder);
        }

        // Sorts the saved root worlds together with the newly added ones.
        this.garvifen$sortWorlds(this.garvifen$rootFolder.worldEntries());

        // If any name on the old path no longer resolves, or the old path is the root (as on the
        // first load), the folder picked from the saved "current" flag or the root is kept.
        ZfdSingleplayerFolderEntry pathFolder = this.garvifen$folderAtPath(currentPath);
        // The old path wins only when it is non-empty and still resolves by name.
        if (pathFolder != null && !currentPath.isEmpty()) {
            this.garvifen$currentFolder = pathFolder;
        }

        this.garvifen$updateEntries();
        // The selection is cleared after the rebuild, since all world entries were recreated.
        this.setSelected(null);
    }

    @Unique
    private void garvifen$readFolder(ZfdSingleplayerFolderEntry folder, CompoundTag source, List<LevelSummary> remainingLevels) {
        ListTag entries = source.getListOrEmpty("entries");

        for (int index = 0; index < entries.size(); index++) {
            CompoundTag entryTag = entries.getCompoundOrEmpty(index);
            String type = ZfdPlayFolders.entryType(entryTag, false);
            if (ZfdPlayFolders.TYPE_WORLD.equals(type)) {
                // Missing fields default to an empty name and a lastPlayed of 0; 0 turns off the
                // timestamp fallback in removeLevel.
                LevelSummary summary = this.garvifen$removeLevel(remainingLevels, entryTag.getStringOr("name", ""), entryTag.getLongOr("lastPlayed", 0L));
                if (summary != null) {
                    WorldSelectionList list = (WorldSelectionList) (Object) this;
                    WorldSelectionList.WorldListEntry worldEntry = list.new WorldListEntry(list, summary);
                    folder.worldEntries().add(worldEntry);
                    this.garvifen$worldFolders.put(worldEntry, folder);
                }
            } else if (ZfdPlayFolders.TYPE_FOLDER.equals(type)) {
                ZfdSingleplayerFolderEntry child = new ZfdSingleplayerFolderEntry((WorldSelectionList) (Object) this, (SelectWorldScreen) this.screen, folder, ZfdPlayFolders.entryName(entryTag));
                if (entryTag.getBooleanOr("current", false)) {
                    this.garvifen$currentFolder = child;
                }

                this.garvifen$readFolder(child, entryTag, remainingLevels);
                folder.syntheticEntries().add(child);
            } else {
                folder.syntheticEntries().add(new ZfdSingleplayerLabelEntry((WorldSelectionList) (Object) this, type, ZfdPlayFolders.entryName(entryTag)));
            }
        }

        this.garvifen$sortWorlds(folder.worldEntries());
    }

    @Unique
    private CompoundTag garvifen$writeFolder(ZfdSingleplayerFolderEntry folder) {
        ListTag entries = new ListTag();

        for (ZfdSingleplayerNamedEntry entry : folder.syntheticEntries()) {
            CompoundTag entryTag;
            if (entry instanceof ZfdSingleplayerFolderEntry childFolder) {
                entryTag = this.garvifen$writeFolder(childFolder);
                entryTag.putString("type", ZfdPlayFolders.TYPE_FOLDER);
                if (childFolder == this.garvifen$currentFolder) {
                    entryTag.putBoolean("current", true);
                }
            } else {
                entryTag = new CompoundTag();
                entryTag.putString("type", entry.garvifen$type());
            }

            entryTag.putString("name", entry.garvifen$name());
            entries.add(entryTag);
        }

        for (WorldSelectionList.WorldListEntry worldEntry : folder.worldEntries()) {
            LevelSummary summary = ((WorldEntryAccessor) (Object) worldEntry).garvifen$getSummary();
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("type", ZfdPlayFolders.TYPE_WORLD);
            entryTag.putString("name", summary.getLevelId());
            entryTag.putLong("lastPlayed", summary.getLastPlayed());
            entries.add(entryTag);
        }

        CompoundTag result = new CompoundTag();
        result.put("entries", entries);
        return result;
    }

    @Unique
    private void garvifen$updateEntries() {
        // A null filter counts as no search.
        this.garvifen$updateEntries(this.filter == null ? "" : this.filter);
    }

    @Unique
    private void garvifen$updateEntries(String search) {
        // The selection is captured before the rows are cleared so it can be restored afterwards.
        WorldSelectionList.Entry selected = this.getSelected();
        super.clearEntries();

        String normalizedSearch = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        if (normalizedSearch.isEmpty()) {
            // A world picked from search results opens its own folder once the search is cleared.
            if (selected instanceof WorldSelectionList.WorldListEntry worldEntry) {
                ZfdSingleplayerFolderEntry folder = this.garvifen$worldFolders.get(worldEntry);
                if (folder != null) {
                    this.garvifen$currentFolder = folder;
                }
            }

            // Named entries come before worlds, which the index arithmetic in swapSyntheticEntries
            // depends on.
            for (ZfdSingleplayerNamedEntry entry : this.garvifen$currentFolder.syntheticEntries()) {
                this.addEntry((WorldSelectionList.Entry) entry);
            }

            this.garvifen$currentFolder.worldEntries().forEach(this::addEntry);
        } else {
            // While searching, show matching worlds from every folder
            for (WorldSelectionList.WorldListEntry entry : this.garvifen$worldFolders.keySet()) {
                if (this.filterAccepts(normalizedSearch, ((WorldEntryAccessor) (Object) entry).garvifen$getSummary())) {
                    this.addEntry(entry);
                }
            }
        }

        // With nothing selected the list scrolls to the top; an earlier selection is restored only
        // if it is still among the rows.
        if (selected == null) {
            this.setScrollAmount(0.0);
        } else if (this.children().contains(selected)) {
            this.setSelected(selected);
            this.scrollToEntry(selected);
        }

        this.garvifen$updatePathWidget(normalizedSearch);
        this.notifyListUpdated();
    }

    // Matches by level id first, then falls back to the last-played time
    @Unique
    private LevelSummary garvifen$removeLevel(List<LevelSummary> levels, String levelId, long lastPlayed) {
        for (int index = 0; index < levels.size(); index++) {
            LevelSummary summary = levels.get(index);
            if (summary.getLevelId().equals(levelId)) {
                return levels.remove(index);
            }
        }

        if (lastPlayed == 0L) {
            return null;
        }

        for (int index = 0; index < levels.size(); index++) {
            LevelSummary summary = levels.get(index);
            if (summary.getLastPlayed() == lastPlayed) {
                return levels.remove(index);
            }
        }

        return null;
    }

    @Unique
    private void garvifen$sortWorlds(List<WorldSelectionList.WorldListEntry> worlds) {
        // Uses LevelSummary's own compareTo ordering.
        worlds.sort((left, right) -> ((WorldEntryAccessor) (Object) left).garvifen$getSummary().compareTo(((WorldEntryAccessor) (Object) right).garvifen$getSummary()));
    }

    @Unique
    private void garvifen$updatePathWidget(String search) {
        if (this.garvifen$pathWidget == null) {
            return;
        }

        if (search != null && !search.isEmpty()) {
            // While searching, the path line shows the translated search label instead of a path.
            this.garvifen$pathWidget.setMessage(Component.translatable("debug.options.search").withColor(0xFFA0A0A0));
        } else {
            // At the root the path is empty, so the widget shows nothing.
            this.garvifen$pathWidget.setMessage(Component.literal(String.join(" > ", this.garvifen$currentPath())).withColor(0xFFA0A0A0));
        }
    }

    @Unique
    private List<String> garvifen$currentPath() {
        List<String> path = new ArrayList<>();
        ZfdSingleplayerFolderEntry cursor = this.garvifen$currentFolder;
        while (cursor != null && cursor.parent() != null) {
            path.add(cursor.garvifen$name());
            cursor = cursor.parent();
        }

        Collections.reverse(path);
        return path;
    }

    @Unique
    private ZfdSingleplayerFolderEntry garvifen$folderAtPath(List<String> path) {
        ZfdSingleplayerFolderEntry folder = this.garvifen$rootFolder;
        for (String name : path) {
            ZfdSingleplayerFolderEntry next = null;
            for (ZfdSingleplayerNamedEntry entry : folder.syntheticEntries()) {
                if (entry instanceof ZfdSingleplayerFolderEntry child && child.garvifen$name().equals(name)) {
                    next = child;
                    break;
                }
            }

            if (next == null) {
                return null;
            }

            folder = next;
        }

        return folder;
    }

    @Unique
    private static boolean garvifen$containsFolder(ZfdSingleplayerFolderEntry folder, WorldSelectionList.Entry selected) {
        if (!(selected instanceof ZfdSingleplayerFolderEntry movingFolder)) {
            return false;
        }

        ZfdSingleplayerFolderEntry cursor = folder;
        while (cursor != null) {
            if (cursor == movingFolder) {
                return true;
            }

            cursor = cursor.parent();
        }

        return false;
    }

    @Unique
    private static void garvifen$replaceFile(Path file, Path tempFile, Path backup) throws Exception {
        if (Files.exists(file)) {
            Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
        }

        try {
            Files.move(tempFile, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException | FileAlreadyExistsException ignored) {
            Files.move(tempFile, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Mixin(WorldSelectionList.WorldListEntry.class)
    public interface WorldEntryAccessor {
        @Accessor("summary")
        LevelSummary garvifen$getSummary();
    }
}
