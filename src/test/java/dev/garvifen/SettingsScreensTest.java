/*
 * Opens the mod's settings from the Mod Menu entry in a scripted client run, then checks both the
 * saved garvifen.json and how the client behaves afterwards. Each test covers either the Cloth
 * Config screen or the plain screen used without it. saveProfileTwice runs one profile-saving
 * script against both screens, with an optional extra click that the Cloth screen needs to show
 * its profile controls. Checks on drawn output search only after the first "> frame" marker, so
 * text from earlier screens cannot match.
 */
package dev.garvifen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsScreensTest {
	/**
	 * Passing both jars installs Cloth Config, so Mod Menu opens the Cloth screen.
	 */
	private static final List<Path> CLOTH_AND_MOD_MENU = List.of(ClientRun.CLOTH_CONFIG, ClientRun.MOD_MENU);

	/** The settings screen with Cloth Config: a toggle, a number field, a refused then fixed colour, a selector; saved, then used. */
	@Test
	void clothConfigScreenSavesEditedValues() throws Exception {
		Path game = ClientRun.newGameDir();
		// The seven backspaces must clear the colour field before #12345 is typed. That value has
		// five digits, so the first Save & Quit is refused. Typing 6 then completes #123456, the
		// run scrolls down to the alignment selector, and the second save goes through.
		String out = ClientRun.run(game, CLOTH_AND_MOD_MENU, "world singleplayer", "modmenu garvifen",
				"click Controls", "click Entity hider", "click Fly speed", "press backspace", "type 50",
				"click HUD", "click Simple HUD", "click Simple HUD text color",
				"press backspace", "press backspace", "press backspace", "press backspace", "press backspace", "press backspace", "press backspace",
				"type #12345", "print", "click Save & Quit", "type 6", "scroll -10", "click Simple HUD alignment", "click Save & Quit",
				"/zfdutils status", "frame", "quit");
		assertTrue(out.contains("[screen] ClothConfigScreen"), out);
		assertTrue(out.contains("error: Use six hex digits") && out.contains("[click] \"Save & Quit\" (not handled)"), out);
		String config = Files.readString(game.resolve("config/garvifen.json"));
		// The colour is stored as a decimal int, so 0x123456 is compared as the text 1193046.
		assertTrue(config.contains("\"entityHiderEnabled\": true") && config.contains("\"flySpeedMultiplier\": 50")
				&& config.contains("\"simpleHudTextColor\": " + 0x123456) && config.contains("\"simpleHudAlignment\": \"right\""), config);
		assertTrue(out.contains("entity hider on") && out.contains("flyspeed 50x"), out);
		// Right alignment must place the health text at 367,36, drawn in the new colour with full
		// alpha (FF).
		assertTrue(out.substring(out.indexOf("> frame")).contains("\"HP: 20/20\" at 367,36 #FF123456"), out);
	}

	/** The settings screen without Cloth Config: the vanilla screen's toggles, saved by Done. */
	@Test
	void vanillaScreenSavesToggles() throws Exception {
		Path game = ClientRun.newGameDir();
		// Without Cloth Config the plain screen opens. One click turns the entity hider on, and
		// one turns the simple HUD off, which the status line in StartTest shows as on by default.
		String out = ClientRun.run(game, List.of(ClientRun.MOD_MENU), "world singleplayer", "modmenu garvifen",
				"click Entity hider", "click Simple HUD", "click Done", "/zfdutils status", "frame", "quit");
		assertTrue(out.contains("[screen] GarviFenVanillaConfigScreen"), out);
		String config = Files.readString(game.resolve("config/garvifen.json"));
		assertTrue(config.contains("\"entityHiderEnabled\": true") && config.contains("\"simpleHudEnabled\": false"), config);
		assertTrue(out.contains("entity hider on, ping on, simple HUD off"), out);
		assertFalse(out.substring(out.indexOf("> frame")).contains("HP:"), out);
	}

	/** The settings screen without Cloth Config: after the profile cycler, the toggles read the new profile and act on it. */
	@Test
	void vanillaScreenShowsTheCycledProfile() throws Exception {
		// Two clicks on the cycler are expected to land on Recording, whose ping display reads
		// OFF. The toggle then turns ping on within Recording before Done saves.
		String out = ClientRun.run(ClientRun.newGameDir(), List.of(ClientRun.MOD_MENU), "world singleplayer", "modmenu garvifen",
				"click Profile:", "click Profile:", "print", "click Ping display", "click Done", "/zfdutils status", "quit");
		assertTrue(out.contains("\"Ping display: OFF\"") && out.contains("\"Profile: Recording\""), out);
		assertTrue(out.contains("entity hider off, ping on, simple HUD off"), out);
	}

	/** Settings profiles from both screens: a named profile saved and made active, then the save button waits out the cooldown. */
	@Test
	void savesProfileFromBothScreensWithCooldown() throws Exception {
		// The Cloth screen is given the click on Profiles as its expand step before each save; the
		// plain screen gets none.
		saveProfileTwice(CLOTH_AND_MOD_MENU, "Cloth Setup", "click Profiles");
		saveProfileTwice(List.of(ClientRun.MOD_MENU), "Plain Setup");
	}

	/**
	 * Saves under the given name, then at once opens the save control again, types Other and
	 * presses enter. This run passes only if three checks hold. The save button shows an inactive
	 * wait of four or five seconds. The given name is active and ends the available list, so Other
	 * was not added. The name is a key in the profiles file.
	 */
	private static void saveProfileTwice(List<Path> mods, String name, String... expand) throws Exception {
		Path game = ClientRun.newGameDir();
		List<String> lines = new ArrayList<>(List.of("modmenu garvifen"));
		lines.addAll(List.of(expand));
		lines.addAll(List.of("click Save current loadout", "type " + name, "press enter"));
		lines.addAll(List.of(expand));
		lines.addAll(List.of("click Save current loadout", "click Profile name", "type Other", "print", "press enter", "esc", "/zfdutils profiles", "quit"));
		String out = ClientRun.run(game, mods, lines.toArray(String[]::new));
		// (?s) lets .* span newlines, so the inactive wait button can appear anywhere in the
		// output.
		assertTrue(out.matches("(?s).*widget Button \"Wait [45]s\" at [^\\n]* inactive.*"), out);
		assertTrue(out.contains("Active settings profile: " + name + ". Available: Default, Gameplay, Recording, Vanilla, " + name + "."), out);
		assertTrue(Files.readString(game.resolve("config/garvifen-profiles.json")).contains("\"" + name + "\": {"));
	}
}
