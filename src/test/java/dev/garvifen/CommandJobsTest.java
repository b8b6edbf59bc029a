/*
 * Drives the started client with scripted commands, key holds, ticks and frames, then checks chat,
 * action-bar, error and HUD text in the output. Each test uses a fresh game directory, so settings
 * saved in one test cannot reach another.
 */
package dev.garvifen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Commands, keys and the HUD through the started client. */
class CommandJobsTest {
	private static void assertHas(String out, String... expected) {
		for (String text : expected) {
			assertTrue(out.contains(text), "missing: " + text + "\n" + out);
		}
	}

	@Test
	void zfdping() throws Exception {
		// The first /zfdping runs before any world exists, which gives the disconnected message.
		// Lookup ignores case (alice finds Alice), a ping of -1 reads as calculating, and Zed is
		// never added.
		String out = ClientRun.run(ClientRun.newGameDir(), "/zfdping", "world server play.example.net", "player Alice 42", "player Dan -1",
				"ping self 17", "/zfdping", "/zfdping alice", "/zfdping Dan", "/zfdping Zed", "suggest /zfdping a");
		assertHas(out, "[chat] ZFD Utilities: your ping is unavailable while disconnected.", "[chat] ZFD Utilities - Your ping: 17 ms",
				"[chat] ZFD Utilities - Alice ping: 42 ms", "[chat] ZFD Utilities: ping for Dan is calculating...",
				"[chat] ZFD Utilities: player Zed is not online.", "[suggestions] Alice");
	}

	@Test
	void entityHiderCommandsAndKey() throws Exception {
		// Radius 0 is rejected because the argument's minimum is 1.0. A 1-tick hold of
		// toggle_entity_hider turns hiding on, while the 101-tick hold is expected to end with the
		// ping display off instead.
		String out = ClientRun.run(ClientRun.newGameDir(), "world singleplayer", "player Alice 30 5 64 5", "look Alice",
				"/entityhider allow target", "/zfdutils entityhider allow name Bob", "/entityhider remove name bob", "/entityhider radius 20",
				"/entityhider radius off", "/entityhider list", "/entityhider clear", "/entityhider list", "/entityhider radius 0",
				"hold toggle_entity_hider 1", "tick", "/entityhider status", "hold toggle_entity_hider 101", "tick", "/entityhider status");
		assertHas(out, "[chat] Allowed Alice.", "[chat] Allowed name Bob.", "[chat] Removed name bob.", "[chat] Entity hider radius set to 20 blocks.",
				"[chat] Allowed names: Alice", "[chat] Entity hider allowlist cleared.", "[chat] Allowed names: none",
				"[error] Float must not be less than 1.0, found 0.0", "[action bar] Entity hider on.", "[chat] Entity hider is on.",
				"[action bar] Ping display off.");
	}

	@Test
	void pingDisplayCommandsKeyAndHudLine() throws Exception {
		String out = ClientRun.run(ClientRun.newGameDir(), "world server play.example.net", "ping self 80", "hold toggle_simple_hud 1", "tick", "frame",
				"/zfdutils ping tab both", "/zfdutils ping tab right", "/zfdutils ping off", "frame", "hold toggle_ping_display 1", "tick");
		assertHas(out, "text \"Ping: 80 ms\" at 6,6", "[chat] Tab ping mode set to both.", "[chat] Ping display off.", "[action bar] Ping display on.");
		// indexOf equal to lastIndexOf means the line occurs exactly once, so the frame after ping
		// off no longer draws it.
		assertTrue(out.indexOf("Ping: 80 ms") == out.lastIndexOf("Ping: 80 ms"), out);
	}

	@Test
	void pingCategories() throws Exception {
		// Pings sit on category edges: Alice at 39 tops light green, self at 40 opens green, and
		// 151 and 251 open orange and red. The local player counts among the five.
		String out = ClientRun.run(ClientRun.newGameDir(), "world server play.example.net", "ping self 40", "player Alice 39", "player Bob 151",
				"player Carol 251", "player Dan -1", "/pingcounts", "/zfdutils ping counts", "hold toggle_ping_summary 1", "tick", "frame");
		assertHas(out, "[chat] Player ping categories (5 players):", "[chat] Light green (0-39 ms): 1", "[chat] Green (40-75 ms): 1",
				"[chat] Orange (151-250 ms): 1", "[chat] Red (251+ ms): 1", "[chat] Unknown: 1", "[chat] Lowest ping: Alice - 39 ms",
				"[chat] Highest ping: Carol - 251 ms", "[action bar] Ping category summary on.", "text \"Player pings (5)\"",
				"text \"Worst: Carol (251 ms)\"");
	}

	@Test
	void keepCrouchHoldsSneakThroughAScreen() throws Exception {
		String out = ClientRun.run(ClientRun.newGameDir(), "world singleplayer", "/keepcrouch", "/dontstopcrouching off", "/zfdutils crouch on",
				"key press sneak", "tick", "screen pause", "tick 2", "state", "screen none", "tick", "state", "hold toggle_keep_crouch 1", "tick");
		assertHas(out, "[chat] Keep crouch on.", "[chat] Keep crouch off.", "[action bar] Keep crouch off.");
		// Three pieces means the phrase appears twice, once in each state printout: under the
		// pause screen and after it closes.
		assertTrue(out.split("sneaking true").length == 3, out);
	}

	@Test
	void flySpeedAppliesInCreativeOnly() throws Exception {
		// Speed 4 is applied only in creative. Survival keeps 0.05, creative shows 0.2 (4 × 0.05),
		// reset returns to 0.05, and 1001 exceeds the maximum of 1000.
		String out = ClientRun.run(ClientRun.newGameDir(), "world singleplayer", "/flyspeed 4", "tick 20", "state", "gamemode creative",
				"tick 20", "state", "/zfdutils flyspeed reset", "state", "/flyspeed 1001");
		assertHas(out, "flyingSpeed 0.05 ", "flyingSpeed 0.2 ", "[error] Integer must not be more than 1000, found 1001");
		// The reset value must also appear after the creative one, not just before it.
		assertTrue(out.lastIndexOf("flyingSpeed 0.05 ") > out.indexOf("flyingSpeed 0.2 "), out);
	}

	/** A few samples give as many bars at the right end of the 160 px graph (x 6 to 166). */
	@Test
	void frameTimeGraphAndSpecs() throws Exception {
		Path game = ClientRun.newGameDir();
		String out = ClientRun.run(game, "world singleplayer", "/frames graph on", "/frametime log on", "/frametime threshold 2", "frame", "wait 10",
				"frame", "wait 10", "frame", "/frametime reset", "/frametime specs", "hold toggle_frametime_graph 1", "tick");
		assertHas(out, "[chat] Frametime graph on.", "avg ", "worst ", "[action bar] Frametime graph off. Logging on.");
		// In the last frame before the reset, bars must fill x 164 and 165 but not 163, so they
		// grow in from the graph's right end.
		String last = out.substring(out.lastIndexOf("[frame]"), out.indexOf("> /frametime reset"));
		assertTrue(last.contains("fill 164,") && last.contains("fill 165,") && !last.contains("fill 163,"), last);
		// The specs command writes a log under the game directory's logs folder, which must
		// mention Java.
		assertTrue(Files.readString(game.resolve("logs/garvifen-pc-specs.log")).contains("Java"));
	}

	@Test
	void mouseDiagnosticsCommandsAndKey() throws Exception {
		String out = ClientRun.run(ClientRun.newGameDir(), "world singleplayer", "/mousediag on", "/mousepoll", "hold toggle_mouse_diagnostics 1", "tick");
		assertHas(out, "[chat] Mouse diagnostics on.", "[chat] Mouse diagnostics on. Latest:", "[action bar] Mouse diagnostics off.");
	}

	@Test
	void simpleHudLinesAndRows() throws Exception {
		// The position 100.5, 64, -20.5 prints floored as 100, 64, -21. A helmet with 165
		// durability and 15 damage shows 150.
		String out = ClientRun.run(ClientRun.newGameDir(), "world server play.example.net", "ping self 33", "pos 100.5 64 -20.5", "rot 90 0",
				"health 7", "equip head minecraft:iron_helmet 1 165 15", "equip mainhand minecraft:cobblestone 32", "frame");
		assertHas(out, "100, 64, -21", "33 ms", "HP: 7/20", "item minecraft:iron_helmet", "item minecraft:cobblestone", "text \"150\"", "text \"32\"");
	}

	@Test
	void visualTimeAndClearWeatherOverrideTheLevel() throws Exception {
		// Day 6000 with full rain and thunder is replaced by midnight, 18000, with both weather
		// levels at 0.
		String out = ClientRun.run(ClientRun.newGameDir(), "world singleplayer", "time 6000", "weather 1 1", "level", "/zfdutils time midnight",
				"/zfdutils weather clear", "level", "hold toggle_visual_time 1", "hold toggle_clear_weather 1", "tick", "level");
		assertHas(out, "[level] clock 6000 overworld 6000 skyDarken 5 rain 1.0 thunder 1.0", "[level] clock 18000 overworld 18000 skyDarken 11 rain 0.0 thunder 0.0",
				"[action bar] Visual time override off.", "[action bar] Clear weather override off.");
	}

	@Test
	void zoomCommandsSetTheFactorAndSmoothing() throws Exception {
		// A factor of 200 reads as 2x, so the zoomed fov is 70 / 2 = 35 while the hand fov stays
		// 70.
		String out = ClientRun.run(ClientRun.newGameDir(), "world singleplayer", "/zfdutils zoom factor 200", "/zfdutils zoom smooth off",
				"/zfdutils zoom off", "/zfdutils zoom", "/zfdutils zoom toggle", "key press zoom", "tick", "frame");
		assertHas(out, "[chat] Zoom is off, factor 2x, in 0.3 secs, out 0.3 secs, smooth off.", "[chat] Zoom on.", "fov 35.00 hand fov 70.00");
	}

	@Test
	void settingsProfiles() throws Exception {
		// A second save within five seconds is refused, and Default and Vanilla cannot be deleted.
		// Nor can the active profile (Recording, reached by cycling from Gameplay). Delete ignores
		// case, since build removes Build.
		String out = ClientRun.run(ClientRun.newGameDir(), "world singleplayer", "/zfdutils profile save Build", "/zfdutils profile save Other",
				"/zfdutils profiles list", "/zfdutils profile switch gameplay", "/zfdutils profile cycle", "/zfdutils profile delete vanilla",
				"/zfdutils profile delete Recording", "/zfdutils profile delete build", "hold cycle_settings_profile 1", "tick");
		assertHas(out, "[chat] Saved the current settings as profile Build.", "[chat] Wait 5 second(s) before saving another settings profile.",
				"Available: Default, Gameplay, Recording, Vanilla, Build.", "[chat] Settings profile switched to Gameplay.",
				"[chat] Settings profile switched to Recording.", "[chat] The Default and Vanilla profiles are kept as permanent fallbacks.",
				"[chat] Switch away from the active profile before deleting it.", "[chat] Deleted settings profile Build.",
				"[action bar] Settings profile: Vanilla.");
	}
}
