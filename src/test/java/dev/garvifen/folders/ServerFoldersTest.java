/*
 * Writes a servers.dat with three servers, turns folders on, and checks how the multiplayer list
 * reorders servers and moves them into a folder. A second run on the same directory checks that
 * the layout persisted, and that a server in a folder can be moved out, deleted after confirming,
 * and joined. rows reads each print's list, which in every print here ends with the LAN scanning
 * row.
 */
package dev.garvifen.folders;

import static dev.garvifen.folders.WorldFoldersTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import dev.garvifen.ClientRun;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;

class ServerFoldersTest {
	/**
	 * The text of the LAN scanning row, the last row of each list checked here.
	 */
	static final String LAN = "Scanning for games on your local network";

	@Test
	void foldersOnTheServerList() throws Exception {
		Path game = ClientRun.newGameDir();
		ListTag servers = new ListTag();
		for (String name : List.of("Hypixel", "Local", "Friends")) {
			CompoundTag server = new CompoundTag();
			server.putString("name", name);
			server.putString("ip", name.toLowerCase() + ".example");
			servers.add(server);
		}
		CompoundTag root = new CompoundTag();
		root.put("servers", servers);
		NbtIo.write(root, game.resolve("servers.dat"));

		// The new folder Work lands after the three servers, and shift with up lifts Friends one
		// row. The lines inside this call then move a server down by its icon and into Work, and
		// check the lists after each step.
		String[] prints = ClientRun.run(game, "key tap toggle_play_screen_folders", "tick", "click Multiplayer",
				"click New folder", "type Work", "press enter",
				"select Friends", "press up shift", "print",
				// the bottom-left quarter of the first row's icon moves that server down
				"clickat 85 60", "print",
				// "+" on the fourth row (Work) moves the selected server into it
				"select Local", "clickat 320 162", "select Work", "click Open", "print",
				"click Back #2", "print", "esc").split("> print");
		assertEquals(List.of("Hypixel", "Friends", "Local", "Work", LAN), rows(prints[1]));
		assertEquals(List.of("Friends", "Hypixel", "Local", "Work", LAN), rows(prints[2]));
		assertEquals(List.of("Local", LAN), rows(prints[3]));
		assertTrue(prints[3].contains("widget StringWidget \"Work\""), prints[3]);
		assertEquals(List.of("Friends", "Hypixel", "Work", LAN), rows(prints[4]));

		// Delete asks first, then the server list is shown again without the server
		String again = ClientRun.run(game, "click Multiplayer", "double Work", "print", "select Local", "click Move out", "esc", "print",
				"select Friends", "click Delete", "click Delete", "print", "select Hypixel", "click Join Server");
		assertEquals(List.of("Local", LAN), rows(again.split("> print")[1]));
		assertEquals(List.of("Friends", "Hypixel", "Work", "Local", LAN), rows(again.split("> print")[2]));
		assertTrue(again.contains("[screen] ConfirmScreen"), again);
		assertEquals(List.of("Hypixel", "Work", "Local", LAN), rows(again.split("> print")[3]));
		assertTrue(again.contains("[world] server hypixel.example \"Hypixel\""), again);
	}
}
