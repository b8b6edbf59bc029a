/*
 * Builds a saved folder layout in organizable_worlds.dat by hand, lets the client load it against
 * the worlds on disk, and checks both the world list and the file written back. entry builds one
 * layout node with its children in an "entries" list. entries flattens a node's children into
 * "type name" strings. WorldFoldersTest.rows reads the listed rows from each print.
 */
package dev.garvifen.folders;

import static dev.garvifen.folders.WorldFoldersTest.rows;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import dev.garvifen.ClientRun;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;

class FolderRulesTest {
	/** An entry of a saved layout; a null type is the old boolean folder flag. */
	static CompoundTag entry(String type, String name, long lastPlayed, CompoundTag... entries) {
		CompoundTag tag = new CompoundTag();
		// A null type writes the flag as a boolean, which is how the Legacy entry below keeps the
		// old format.
		if (type == null) {
			tag.putBoolean("type", true);
		} else {
			tag.putString("type", type);
		}
		tag.putString("name", name);
		tag.putLong("lastPlayed", lastPlayed);
		ListTag list = new ListTag();
		Arrays.stream(entries).forEach(list::add);
		tag.put("entries", list);
		return tag;
	}

	static List<String> entries(CompoundTag tag) {
		ListTag list = tag.getListOrEmpty("entries");
		// Each child becomes its type and name joined by a space; a missing key reads as an empty
		// string.
		return IntStream.range(0, list.size()).mapToObj(i -> list.getCompoundOrEmpty(i).getStringOr("type", "") + " " + list.getCompoundOrEmpty(i).getStringOr("name", "")).toList();
	}

	@Test
	void savedLayoutLoadsMatchesLevelsKeepsUnknownTypesAndIsWrittenBack() throws Exception {
		Path game = ClientRun.newGameDir();
		// Each item is a world name and a modification time in milliseconds: kept 5000, renamed
		// 7000, loose 9000. renamed is matched to was-here only through 7000.
		for (String world : List.of("kept:5000", "renamed:7000", "loose:9000")) {
			Path dir = Files.createDirectories(game.resolve("saves/" + world.split(":")[0]));
			Files.setLastModifiedTime(dir, FileTime.fromMillis(Long.parseLong(world.split(":")[1])));
		}
		CompoundTag old = entry("organizableplayscreens:folder", "Old", 0,
				// matched by id although its time changed; matched by time although its id changed; no match: dropped
				entry("minecraft:world", "kept", 1), entry("minecraft:world", "was-here", 7000), entry("minecraft:world", "missing", 123),
				entry("organizableplayscreens:section", "Section A", 0), entry("othermod:thing", "Mystery", 0));
		// the file's root is written as a folder entry; only its entries are read
		CompoundTag root = entry("", "", 0, old, entry(null, "Legacy", 0), entry("organizableplayscreens:separator", "sep", 0));
		NbtIo.write(root, game.resolve("organizable_worlds.dat"));
		// These bytes are compared later with the _old copy that must hold the file as it was
		// before the rewrite.
		byte[] before = Files.readAllBytes(game.resolve("organizable_worlds.dat"));

		// The key tap turns folders on before Singleplayer opens. The first print shows the root,
		// and the second shows the inside of Old after a double click.
		String[] prints = ClientRun.run(game, "key tap toggle_play_screen_folders", "tick", "click Singleplayer", "print",
				// the selected folder's own "+" does not move it into itself
				"select Old", "clickat 320 70", "double Old", "print", "esc", "esc").split("> print");
		// Legacy shows as a folder and the separator keeps its place. loose, a world that no entry
		// names, is appended at the end of the root.
		assertEquals(List.of("Old", "Legacy", "sep", "loose"), rows(prints[1]));
		// Inside Old, missing is gone, the unknown othermod entry is kept and labelled by its
		// type, and the two matched worlds show under their directory names.
		assertEquals(List.of("Section A", "Mystery", "renamed", "kept"), rows(prints[2]));
		assertTrue(prints[2].contains("text \"othermod:thing\""), prints[2]);

		CompoundTag saved = NbtIo.read(game.resolve("organizable_worlds.dat"));
		// On disk the boolean flag has become the folder type string, and the unknown type is
		// written back unchanged.
		assertEquals(List.of("organizableplayscreens:folder Old", "organizableplayscreens:folder Legacy", "organizableplayscreens:separator sep",
				"minecraft:world loose"), entries(saved));
		assertEquals(List.of("organizableplayscreens:section Section A", "othermod:thing Mystery", "minecraft:world renamed", "minecraft:world kept"),
				entries(saved.getListOrEmpty("entries").getCompoundOrEmpty(0)));
		// The third child of Old, the renamed world, must carry lastPlayed 7000.
		assertEquals(7000L, saved.getListOrEmpty("entries").getCompoundOrEmpty(0).getListOrEmpty("entries").getCompoundOrEmpty(2).getLongOr("lastPlayed", 0));
		assertArrayEquals(before, Files.readAllBytes(game.resolve("organizable_worlds.dat_old")));
		assertArrayEquals(new byte[] {10, 0, 0, 9}, Arrays.copyOf(Files.readAllBytes(game.resolve("organizable_worlds.dat")), 4));
	}
}
