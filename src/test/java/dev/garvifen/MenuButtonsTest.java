/*
 * Checks the settings icon button on the title and pause screens and the play-screen folders
 * toggle. The output is split at each "> print" echo, so prints[1] onward each hold what the
 * screen showed at one print command.
 */
package dev.garvifen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MenuButtonsTest {
	@Test
	void iconButtonsOnTitleAndPauseScreensOpenTheSettingsAndAreHiddenByThem() throws Exception {
		String[] prints = ClientRun.run(ClientRun.newGameDir(), "print", "click ZFD Utilities settings", "click Title screen mod menu icon", "click Done", "print",
				"world singleplayer", "screen pause", "print", "click ZFD Utilities settings", "click Pause screen mod menu icon", "click Done", "print").split("> print");
		// the icon joins the row of 20x20 buttons, re-centred
		assertTrue(prints[1].contains("widget Button \"Language\" at 179,180") && prints[1].contains("widget ZfdMainMenuButton \"ZFD Utilities settings\" at 203,180")
				&& prints[1].contains("widget Button \"Accessibility\" at 227,180"), prints[1]);
		// Clicking the icon opens the vanilla-style config screen. Once it is closed, the icon is
		// gone and Language moves from x 179 to 191.
		assertTrue(prints[1].contains("[screen] GarviFenVanillaConfigScreen"), prints[1]);
		assertFalse(prints[2].contains("ZfdMainMenuButton"), prints[2]);
		assertTrue(prints[2].contains("widget Button \"Language\" at 191,180"), prints[2]);
		assertTrue(prints[3].contains("widget Button \"Give Feedback\" at 167,124") && prints[3].contains("widget ZfdMainMenuButton \"ZFD Utilities settings\" at 239,124"), prints[3]);
		assertTrue(prints[3].contains("[screen] GarviFenVanillaConfigScreen"), prints[3]);
		assertFalse(prints[4].contains("ZfdMainMenuButton"), prints[4]);
	}

	@Test
	void playScreenFoldersKeyTogglesTheFeature() throws Exception {
		String[] prints = ClientRun.run(ClientRun.newGameDir(), "world singleplayer", "screen worlds", "print", "screen none",
				"key tap toggle_play_screen_folders", "tick", "screen worlds", "print", "screen none",
				"key tap toggle_play_screen_folders", "tick", "screen worlds", "print").split("> print");
		// Folders start off, so there is no New folder button at first. Each key tap flips the
		// feature, and its action-bar message lands in the printout that follows.
		assertFalse(prints[1].contains("New folder"), prints[1]);
		assertTrue(prints[1].contains("[action bar] Play screen folders on.") && prints[2].contains("widget Button \"New folder\""), prints[2]);
		assertTrue(prints[2].contains("[action bar] Play screen folders off.") && !prints[3].contains("New folder"), prints[3]);
	}
}
