/*
 * Test harness that launches the mod through Knot in a given game directory, with the mod's
 * classes plus any optional stub mods. It feeds a script of lines as standard input and captures
 * everything the client prints as a UTF-8 string. Tests make a fresh directory with newGameDir,
 * call run, then search the returned text.
 */
package dev.garvifen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Knot;

/**
 * Starts the client stand-in the way Fabric starts the mod (the loader finds the mods, applies the
 * mixins, calls the entrypoints) and drives it with typed lines; returns what it printed.
 */
public final class ClientRun {
	static final Path MOD = Path.of("target/classes");
	public static final Path CLOTH_CONFIG = Path.of("stubs/cloth-config/target/classes");
	public static final Path MOD_MENU = Path.of("stubs/modmenu/target/classes");
	public static final Path VOICE_CHAT = Path.of("stubs/voicechat/target/classes");

	private ClientRun() {
	}

	public static Path newGameDir() throws IOException {
		Files.createDirectories(Path.of("target/test-games"));
		// Each call gets its own directory under target/test-games, so tests never share config
		// files or logs.
		return Files.createTempDirectory(Path.of("target/test-games"), "game");
	}

	public static String run(Path gameDir, List<Path> optionalMods, String... lines) throws Exception {
		List<Path> mods = new ArrayList<>(List.of(MOD));
		mods.addAll(optionalMods);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
			// Lines are joined with newlines and one more is appended, so the last line is
			// terminated too.
			Knot.launch(gameDir, mods, new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)), out);
		}
		String output = bytes.toString(StandardCharsets.UTF_8);
		System.out.println(output);
		return output;
	}

	public static String run(Path gameDir, String... lines) throws Exception {
		return run(gameDir, List.of(), lines);
	}
}
