/*
 * Exercises the render and input mixins end to end. Each script sets up players, camera, input and
 * config, and each test checks chosen frames. frames writes an optional config before launch,
 * splits the output at each "[frame]" marker and drops the text before the first, so index 0 is
 * the first frame.
 */
package dev.garvifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The render and input hooks, driven through the client: each frame's printout is checked. */
class RenderHooksTest {
	/** Runs the lines in a new game (with the config file given, if any) and returns the printout of each frame. */
	private static String[] frames(String config, String... lines) throws Exception {
		Path game = ClientRun.newGameDir();
		if (config != null) {
			Files.createDirectories(game.resolve("config"));
			Files.writeString(game.resolve("config/garvifen.json"), config);
		}
		String[] parts = ClientRun.run(game, lines).split("\\[frame]\n");
		return Arrays.copyOfRange(parts, 1, parts.length);
	}

	@Test
	void entityHiderHidesOtherPlayersExceptAllowedAndOutsideRadius() throws Exception {
		// Bob at x 5 and Carl at x 100 are hidden, while Dave is allowed by name. Turning the
		// radius on draws Carl again, since he is outside it, and the key turns hiding off.
		String[] frames = frames(null, "world server example.org", "player Bob 50 5 0 0", "player Carl 60 100 0 0", "player Dave 70 3 0 0",
				"/entityhider on", "/entityhider allow name Dave", "frame", "/entityhider radius on", "frame", "hold toggle_entity_hider 1", "tick", "frame");
		assertTrue(frames[0].contains("[player] Bob not drawn\n[player] Carl not drawn\n[player] Dave drawn"), frames[0]);
		assertTrue(frames[1].contains("[player] Bob not drawn\n[player] Carl drawn, name tag \"Carl\"\n[player] Dave drawn"), frames[1]);
		assertFalse(frames[2].contains("not drawn"), frames[2]);
	}

	@Test
	void tabListAndNameTagsShowPing() throws Exception {
		String[] frames = frames("{\"worldNamePingEnabled\": true}", "world server example.org", "player Bob 50 5 0 0", "player Carl -1 8 0 0",
				"key press playerlist", "frame", "/zfdutils ping tab names", "frame", "/zfdutils ping tab both", "frame", "/zfdutils ping off", "frame");
		// World name tags put the ping first ("50ms Bob"), and -1 shows Calculating. In the
		// default tab mode the name stays plain with "50" drawn by the ping sprite. The names mode
		// moves the ping into the name, both does both, and off removes all of it.
		assertTrue(frames[0].contains("[player] Bob drawn, name tag \"50ms Bob\"\n[player] Carl drawn, name tag \"Calculating... Carl\""), frames[0]);
		assertTrue(frames[0].contains("[tab list]\n  text \"Bob\" at 189,10 #FFFFFFFF\n  sprite icon/ping_5 at 227,10 size 10x8\n  text \"50\" at 194,10"), frames[0]);
		assertTrue(frames[1].contains("text \"Bob 50ms\"") && !frames[1].contains("text \"50\""), frames[1]);
		assertTrue(frames[2].contains("text \"Bob 50ms\"") && frames[2].contains("text \"50\""), frames[2]);
		assertTrue(frames[3].contains("text \"Bob\"") && frames[3].contains("name tag \"Bob\"") && !frames[3].contains("50ms") && !frames[3].contains("text \"50\""), frames[3]);
	}

	@Test
	void mouseMovesGiveDiagnosticsSamples() throws Exception {
		Path game = ClientRun.newGameDir();
		ClientRun.run(game, "world singleplayer", "/mousediag on", "mouse 10 0", "mouse 10 0", "wait 1100", "mouse 0 5", "/mousediag", "quit");
		List<String> rows = Files.readAllLines(game.resolve("logs/garvifen-mouse-diagnostics.csv"));
		// The log holds a header and one data row, whose second to fourth fields must read 3, 2
		// and 15.00.
		assertEquals(2, rows.size(), rows.toString());
		assertTrue(rows.get(1).matches("\\d+,3,2,15\\.00,\\d+\\.\\d+,.*"), rows.get(1));
	}

	@Test
	void visualTimeAndClearWeatherOverrideTheSky() throws Exception {
		String[] frames = frames(null, "world singleplayer", "time 6000", "weather 1 0", "/zfdutils time midnight", "/zfdutils weather clear", "frame");
		// At midnight the sun angle is pi and the moon's is 2 pi, and clear weather leaves rain
		// brightness at 1.00 although the level has rain 1.
		assertTrue(frames[0].contains("[sky] sun 3.142 moon 6.283 stars 3.142 star brightness 0.500 rain brightness 1.00 colour #050814 dark disc false"), frames[0]);
	}

	@Test
	void zoomKeyNarrowsTheViewSlowsTheLookAndScrollsSteps() throws Exception {
		String[] frames = frames("{\"zoomScrollEnabled\": true}", "world singleplayer", "frame", "key press zoom", "tick", "frame", "wait 300", "frame",
				"wait 300", "frame", "mouse 100 0", "scroll 1", "frame", "key release zoom", "tick", "wait 300", "frame", "wait 300", "frame");
		// Once smoothing finishes, fov 17.50 is 70 / 4. One scroll step gives 70 / 6 = 11.67, and
		// the 100 px move turns only 3.8 degrees; no hotbar line appears because zoom takes the
		// scroll.
		assertTrue(frames[3].contains("[camera] yaw 0.0 pitch 0.0 distance 0.00 fov 17.50 hand fov 70.00 cinematic"), frames[3]);
		assertTrue(frames[4].contains("[camera] yaw 3.8 pitch 0.0 distance 0.00 fov 11.67 hand fov 70.00 cinematic"), frames[4]);
		assertTrue(frames[6].contains("fov 70.00 hand fov 70.00\n"), frames[6]);
		assertFalse(String.join("", frames).contains("[hotbar]"));
	}

	@Test
	void freelookTurnsAndMovesOnlyTheCamera() throws Exception {
		String[] frames = frames(null, "world singleplayer", "rot 90 10", "key press toggle_perspective", "tick", "mouse 100 -40", "frame",
				"scroll -1", "scroll -1", "key tap toggle_self_nametag", "tick", "frame", "key release toggle_perspective", "tick", "frame");
		// Freelook adds 15 and -6 degrees for the 100 and -40 moves to the camera only. The two
		// scrolls take the distance from 4 to 6, the tag key shows the player's own name tag, and
		// release returns the camera to the player's unchanged 90 and 10.
		assertTrue(frames[0].contains("[camera] yaw 105.0 pitch 4.0 distance 4.00") && frames[0].contains("[player] Player drawn, no name tag"), frames[0]);
		assertTrue(frames[1].contains("distance 6.00") && frames[1].contains("[player] Player drawn, name tag \"Player\""), frames[1]);
		assertTrue(frames[2].contains("[camera] yaw 90.0 pitch 10.0 distance 0.00") && frames[2].contains("[hands]"), frames[2]);
	}

	@Test
	void heldShieldIsDrawnAtTheConfiguredHeight() throws Exception {
		String[] frames = frames("{\"shieldHoldHeightOffsetSteps\": 25}", "world singleplayer", "equip mainhand minecraft:diamond_sword 1 1561 0",
				"equip offhand minecraft:shield", "frame");
		assertTrue(frames[0].contains("main_hand minecraft:diamond_sword at 0.56 -0.52 -0.72\n  off_hand minecraft:shield at -0.56 -0.27 -0.72"), frames[0]);
	}
}
