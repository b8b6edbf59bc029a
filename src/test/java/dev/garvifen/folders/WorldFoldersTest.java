/*
 * Creates two world directories, then uses the singleplayer list to make folders, reorder them,
 * move worlds in and out, and search, checking the rows after each print. A second run on the same
 * directory checks that the layout and its _old copy were written. rows is shared with the other
 * folder tests.
 */
package dev.garvifen.folders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import dev.garvifen.ClientRun;
import org.junit.jupiter.api.Test;

class WorldFoldersTest {
	/** The rows of the list in the output of one "print". */
	static List<String> rows(String print) {
		// Keeps lines that start with four spaces and "row ", drops those eight characters, and
		// strips a leading "Selected: " so that a selected row compares by name alone.
		return print.lines().filter(line -> line.startsWith("    row ")).map(line -> line.substring(8).replaceFirst("^Selected: ", "")).toList();
	}

	@Test
	void foldersOnTheWorldList() throws Exception {
		Path game = ClientRun.newGameDir();
		String[] worlds = {"alpha", "beta"};
		for (int i = 0; i < worlds.length; i++) {
			// beta gets a modification time one second later than alpha, and the expected order
			// lists beta above alpha.
			Files.setLastModifiedTime(Files.createDirectories(game.resolve("saves/" + worlds[i])), FileTime.fromMillis(1_700_000_000_000L + i * 1000));
		}
		// Work and Play are created in that order, and shift with up puts Play first. Each "+"
		// click on row two then moves the selected world into Work, leaving the root with the two
		// folders and a "2 entries" count. The later steps open Work, move beta back out, search,
		// and reopen the screen.
		String[] prints = ClientRun.run(game, "key tap toggle_play_screen_folders", "tick", "click Singleplayer",
				"click New folder", "click Folder name", "type Work", "click Done",
				"click New folder", "click Folder name", "type Play", "press enter",
				"select Play", "press up shift", "print",
				// "+" on the second row (Work) moves the selected world into it
				"select alpha", "clickat 320 106", "select beta", "clickat 320 106", "print",
				"double Work", "print",
				"click Back #2", "select Work", "press enter", "select beta", "click Move out", "esc", "print",
				"click Search for worlds", "type alp", "print", "select alpha", "click Search for worlds", "press backspace", "press backspace",
				"press backspace", "print",
				"esc", "esc", "click Singleplayer", "print").split("> print");
		assertEquals(List.of("Play", "Work", "beta", "alpha"), rows(prints[1]));
		assertEquals(List.of("Play", "Work"), rows(prints[2]));
		assertTrue(prints[2].contains("text \"2 entries\""), prints[2]);
		assertEquals(List.of("beta", "alpha"), rows(prints[3]));
		assertTrue(prints[3].contains("widget StringWidget \"Work\""), prints[3]);
		assertEquals(List.of("Play", "Work", "beta"), rows(prints[4]));
		assertTrue(prints[4].contains("selected: Selected: Work"), prints[4]);
		assertEquals(List.of("alpha"), rows(prints[5]));
		assertTrue(prints[5].contains("widget StringWidget \"Search results\""), prints[5]);
		// Picking alpha in the search results and then emptying the search must show Work's
		// contents, the folder that holds alpha.
		assertTrue(prints[6].contains("widget StringWidget \"Work\"") && rows(prints[6]).equals(List.of("alpha")), prints[6]);
		assertEquals(List.of("Play", "Work", "beta"), rows(prints[7]));

		// A new run on the same directory still finds alpha inside Work.
		String again = ClientRun.run(game, "click Singleplayer", "select Work", "click Open", "print");
		assertEquals(List.of("alpha"), rows(again.split("> print")[1]));
		assertTrue(Files.exists(game.resolve("organizable_worlds.dat")) && Files.exists(game.resolve("organizable_worlds.dat_old")));
	}
}
