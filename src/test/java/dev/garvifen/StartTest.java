package dev.garvifen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Jobs 1, 23 and 24: the start as Fabric does it, the status line, and quitting. */
class StartTest {
	@Test
	void startsWithConfigProfilesKeysCommandsAndHud() throws Exception {
		Path game = ClientRun.newGameDir();
		String out = ClientRun.run(game, "world singleplayer", "hold toggle_simple_hud 1", "tick", "frame", "quit");
		assertTrue(out.contains("[loader] mods: garvifen 1.0.0"), out);
		assertTrue(out.contains("[action bar] Simple HUD off."), out);
		assertTrue(Files.exists(game.resolve("config/garvifen.json")));
		String profiles = Files.readString(game.resolve("config/garvifen-profiles.json"));
		for (String name : new String[] {"Default", "Gameplay", "Recording", "Vanilla"}) {
			assertTrue(profiles.contains("\"" + name + "\""), profiles);
		}
		assertFalse(out.contains("HP: 20/20"), out);
	}

	@Test
	void statusLineShowsEveryFeature() throws Exception {
		String out = ClientRun.run(ClientRun.newGameDir(), "/entityhider on", "/zfdutils", "/zfdutils status");
		String line = "[chat] ZFD Utilities: entity hider on, ping on, simple HUD on, zoom on tab icon, keep crouch off, frametime graph off,"
				+ " mouse diagnostics off, flyspeed 1x, visual time off at 1000 ticks, clear weather off.";
		assertTrue(out.indexOf(line) != out.lastIndexOf(line), out);
	}

	@Test
	void quitEndsTheCaptureAndFlushesTheFrameLog() throws Exception {
		Path game = ClientRun.newGameDir();
		String out = ClientRun.run(game, "world singleplayer", "/frametime log on", "/frametime threshold 1", "frame", "wait 20", "frame", "quit");
		assertTrue(out.contains("[client] stopped"), out);
		assertTrue(Files.readAllLines(game.resolve("logs/garvifen-frametimes.csv")).size() >= 2);
	}
}
