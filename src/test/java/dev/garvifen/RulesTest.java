/*
 * Drives the client through ClientRun with scripted commands, then checks the chat output and the
 * files under config. gameWith seeds a new game directory with one config file before the first
 * start. assertHas fails with the whole output when any expected text is missing. Most runs use a
 * fresh directory, but some reuse one to see what the earlier run left on disk.
 */
package dev.garvifen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The rules the command jobs rest on: where the config comes from, profile rules, ping categories. */
class RulesTest {
	/**
	 * Returns a new game directory whose config folder already holds the given file with the given
	 * text, so the client reads it on its first start.
	 */
	private static Path gameWith(String file, String json) throws Exception {
		Path game = ClientRun.newGameDir();
		Files.createDirectories(game.resolve("config"));
		Files.writeString(game.resolve("config").resolve(file), json);
		return game;
	}

	private static void assertHas(String out, String... expected) {
		for (String text : expected) {
			assertTrue(out.contains(text), "missing: " + text + "\n" + out);
		}
	}

	@Test
	void configComesFromTheFileThenItsBackupThenTheLegacyFile() throws Exception {
		// The multiplier 5000 is expected back as 1000x in chat. The run must also leave a .bak
		// copy that holds the loaded settings.
		Path game = gameWith("garvifen.json", "{\"entityHiderEnabled\": true, \"flySpeedMultiplier\": 5000}");
		assertHas(ClientRun.run(game, "/entityhider status", "/zfdutils flyspeed"), "[chat] Entity hider is on.", "[chat] Fly speed is 1000x.");
		assertTrue(Files.readString(game.resolve("config/garvifen.json.bak")).contains("\"entityHiderEnabled\": true"));

		// After the main file is made unparseable, the same directory must still report the entity
		// hider on. The .bak file checked above is the other copy on disk.
		Files.writeString(game.resolve("config/garvifen.json"), "{ not json");
		assertHas(ClientRun.run(game, "/entityhider status"), "[chat] Entity hider is on.");

		// This separate directory holds only the older entityhider.json. Its allowed names must
		// carry over, and its radius of 900 is expected back as off at 512 blocks.
		Path legacy = gameWith("entityhider.json", "{\"enabled\": true, \"radiusBlocks\": 900, \"visibleNames\": [\"Alice\"], \"visibleUuids\": []}");
		assertHas(ClientRun.run(legacy, "/entityhider list", "/entityhider status", "/entityhider radius"), "[chat] Allowed names: Alice",
				"[chat] Entity hider is on.", "radius is off at 512 blocks.");
	}

	@Test
	void profileNamesCooldownAndProtectedProfiles() throws Exception {
		Path game = ClientRun.newGameDir();
		// The name of 33 characters must leave no trace in the profiles file, and the padded name
		// must come back trimmed to Build. The wait of 5100 ms comes before the next save, the
		// differently cased BUILD. The later steps try a case-insensitive switch, deleting a
		// built-in profile and switching to an unknown name.
		String out = ClientRun.run(game, "/zfdutils profile save " + "x".repeat(33), "/zfdutils profile save   Build  ", "wait 5100",
				"/zfdutils profile save BUILD", "/zfdutils profile switch build", "/zfdutils profile delete default", "/zfdutils profile switch Nope");
		assertHas(out, "[chat] Saved the current settings as profile Build.", "[chat] Settings profile switched to Build.",
				"[chat] The Default and Vanilla profiles are kept as permanent fallbacks.");
		// Splitting on the message gives three pieces only when it appears exactly twice.
		assertTrue(out.split("Saved the current settings as profile").length == 3, out);
		assertTrue(!Files.readString(game.resolve("config/garvifen-profiles.json")).contains("xxx"));
		assertTrue(Files.exists(game.resolve("config/garvifen-profiles.json.bak")));

		// Once the main profiles file is replaced by unparseable text, Build must still be listed
		// after the four built-in profiles.
		Files.writeString(game.resolve("config/garvifen-profiles.json"), "broken");
		assertHas(ClientRun.run(game, "/zfdutils profiles"), "Available: Default, Gameplay, Recording, Vanilla, Build.");
	}

	@Test
	void pingCategoryBoundaries() throws Exception {
		// Each value sits on or beside a band edge. 39 is the top of light green, 40 and 75 bound
		// green, 76 and 150 bound yellow, 250 tops orange, 251 starts red, and -1 counts as
		// unknown. The run's own ping is reported under the name Player.
		String out = ClientRun.run(ClientRun.newGameDir(), "world server play.example.net", "ping self 39", "player A 40", "player B 75",
				"player C 76", "player D 150", "player E 250", "player F 251", "player G -1", "/pingcounts");
		assertHas(out, "Light green (0-39 ms): 1", "Green (40-75 ms): 2", "Yellow (76-150 ms): 2", "Orange (151-250 ms): 1", "Red (251+ ms): 1",
				"Unknown: 1", "Lowest ping: Player - 39 ms", "Highest ping: F - 251 ms");
	}
}
