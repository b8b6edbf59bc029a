/*
 * Checks what a fresh client start prints and writes: the default files, the full status line, and
 * that quitting stops a running voice capture and writes the frame-time log. Each test runs a
 * scripted client in its own new game directory through ClientRun.
 */
package dev.garvifen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The start as Fabric does it, the status line, and quitting. */
class StartTest {
	@Test
	void startsWithConfigProfilesKeysCommandsAndHud() throws Exception {
		Path game = ClientRun.newGameDir();
		// Holding the simple HUD key for one tick must turn the HUD off, so the next frame draws
		// no health text.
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
		// Both /zfdutils and /zfdutils status must print this line, so it has to appear at least
		// twice; the entity hider was switched on first.
		String out = ClientRun.run(ClientRun.newGameDir(), "/entityhider on", "/zfdutils", "/zfdutils status");
		String line = "[chat] ZFD Utilities: entity hider on, ping on, simple HUD on, zoom on tab icon, keep crouch off, frametime graph off,"
				+ " mouse diagnostics off, flyspeed 1x, visual time off at 1000 ticks, clear weather off.";
		assertTrue(out.indexOf(line) != out.lastIndexOf(line), out);
	}

	@Test
	void quitEndsTheCaptureAndFlushesTheFrameLog() throws Exception {
		Path game = ClientRun.newGameDir();
		Files.createDirectories(game.resolve("config"));
		// The capture only starts with experimental features on, so the config enables them before
		// the client starts.
		Files.writeString(game.resolve("config/garvifen.json"), "{\"experimentalFeaturesEnabled\": true}");
		// With a 1 ms threshold and 20 ms waited between two frames, the frame log is expected to
		// hold at least two lines.
		String out = ClientRun.run(game, List.of(ClientRun.VOICE_CHAT), "world singleplayer", "voicechat connect", "/zfdvoice start 300",
				"/frametime log on", "/frametime threshold 1", "frame", "wait 20", "frame", "quit");
		assertTrue(out.contains("[chat] ZFD Voice diagnostic capture started"), out);
		assertTrue(Files.readAllLines(game.resolve("logs/garvifen-frametimes.csv")).size() >= 2);
		// The capture's writer finishes its files (metadata.json last) once the capture has ended.
		Path metadata;
		try (Stream<Path> captures = Files.list(game.resolve("garvifen-voice-captures"))) {
			metadata = captures.findFirst().orElseThrow().resolve("metadata.json");
		}
		// Polls up to 50 times, 100 ms apart, for five seconds in all, because the capture files
		// are finished after the run returns. Quitting must count as an explicit stop.
		for (int i = 0; i < 50 && !Files.exists(metadata); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.readString(metadata).contains("\"stoppedExplicitly\":true"));
	}
}
