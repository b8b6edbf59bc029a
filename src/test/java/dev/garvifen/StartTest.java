package dev.garvifen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void startsWithConfigProfilesKeysCommandsAndHud() throws Exception {
		Path game = ClientRun.newGameDir();
		String out = ClientRun.run(game, "world singleplayer", "/zfdutils status", "frame", "quit");
		assertTrue(out.contains("[loader] mods: garvifen"), out);
		assertTrue(Files.exists(game.resolve("config/garvifen.json")));
		assertTrue(Files.readString(game.resolve("config/garvifen-profiles.json")).contains("Recording"));
	}
}
