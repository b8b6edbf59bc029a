/*
 * Runs the client with a voice chat mod on the mod path. WAV files are streamed as incoming speech
 * and as the microphone, and the test checks the provider status text, the echo taken out of the
 * microphone signal, the capture files, and the analyzer run on a capture. voiceGame prepares the
 * config and the two WAVs, where the microphone holds the far voice 100 ms later at half level.
 * Capture directories are listed sorted by name, and awaitFiles should be called before reading
 * one, because metadata.json is written last and may arrive after the run returns.
 */
package dev.garvifen.voicechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import dev.garvifen.ClientRun;
import org.junit.jupiter.api.Test;

/** Voice processing, capture and analysis through the client, with the Simple Voice Chat stand-in streaming WAV files. */
class SimpleVoiceChatTest {
	/**
	 * Opens the mod's settings and prints the voice chat section, then the advanced voice section,
	 * scrolling down in each. It then closes the screen so the commands that follow run in game.
	 */
	private static final String[] VOICE_SETTINGS = {"modmenu garvifen", "click Voice chat", "scroll -6", "print", "click Voice advanced", "scroll -4", "print", "screen none"};

	/** 16-bit 48 kHz mono WAV. */
	static void writeWav(Path file, short[] pcm) throws IOException {
		// The buffer holds a 44-byte header plus two bytes per sample, and every field is written
		// little-endian as WAV requires.
		ByteBuffer bytes = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is 36 plus the data length. The 16-byte fmt chunk gives PCM format 1, one
		// channel, 48000 Hz, 96000 bytes per second (48000 × 2), a block align of 2 and 16 bits.
		// The data chunk header with its byte length follows.
		bytes.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length * 2);
		// asShortBuffer starts at the current position, 44, and takes the buffer's little-endian
		// order, so the samples land right after the header.
		bytes.asShortBuffer().put(pcm);
		Files.write(file, bytes.array());
	}

	/** Speech-like sound: low-passed noise in 3 Hz bursts. */
	static short[] voice(int samples, long seed) {
		// A fixed seed makes each call repeatable, so voiceGame and VoiceDiagnosticAnalyzerTest
		// get the same reference signal for seed 1.
		Random random = new Random(seed);
		short[] pcm = new short[samples];
		double a = 0;
		double b = 0;
		for (int i = 0; i < samples; i++) {
			// Two chained one-pole low-pass stages with factor 0.05 smooth the Gaussian noise: a
			// follows the noise and b follows a.
			a += 0.05 * (random.nextGaussian() - a);
			b += 0.05 * (a - b);
			// The gain is multiplied by 0.5 + 0.5·sin(2π·3·i/48000), which swings between 0 and 1
			// three times a second and gives bursts with near-silence between them.
			pcm[i] = (short) (b * 40000 * (0.5 + 0.5 * Math.sin(2 * Math.PI * 3 * i / 48000.0)));
		}
		return pcm;
	}

	/** A game dir with voice features on, far.wav (2 s spoken by another player) and mic.wav (its echo: 100 ms later, halved). */
	static Path voiceGame() throws IOException {
		Path game = ClientRun.newGameDir();
		Files.createDirectories(game.resolve("config"));
		Files.writeString(game.resolve("config/garvifen.json"), "{\"experimentalFeaturesEnabled\": true, \"voiceDiagnosticsEnabled\": true}");
		// 96000 samples is 2 s at 48 kHz.
		short[] far = voice(96000, 1);
		short[] mic = new short[far.length];
		// 4800 samples is 100 ms. The first 100 ms of the microphone stay zero, and each later
		// sample is the far sample from 100 ms earlier, halved by integer division.
		for (int i = 4800; i < mic.length; i++) {
			mic[i] = (short) (far[i - 4800] / 2);
		}
		writeWav(game.resolve("far.wav"), far);
		writeWav(game.resolve("mic.wav"), mic);
		return game;
	}

	static List<Path> captures(Path game) throws IOException {
		try (Stream<Path> dirs = Files.list(game.resolve("garvifen-voice-captures"))) {
			// Callers take index 0 of this list as the run's first capture.
			return dirs.sorted().toList();
		}
	}

	/** Waits for the capture writer to finish a capture (metadata.json is written last). */
	static void awaitFiles(Path capture) throws InterruptedException {
		// Checks up to 100 times, 100 ms apart, for ten seconds in all. It returns even if the
		// file never appears, so the caller's read then fails.
		for (int i = 0; i < 100 && !Files.exists(capture.resolve("metadata.json")); i++) {
			Thread.sleep(100);
		}
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty strings, so n occurrences always give n + 1 pieces,
		// even when the text ends with the part.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	private static String statusAndSettings(Path game, List<Path> mods) throws Exception {
		// Puts /zfdvoice status ahead of the settings steps in one run.
		return ClientRun.run(game, mods, Stream.concat(Stream.of("/zfdvoice status"), Stream.of(VOICE_SETTINGS)).toArray(String[]::new));
	}

	@Test
	void statusFollowsTheInstalledVoiceChatAndItsConnectionAndTheEchoIsAttenuated() throws Exception {
		List<Path> settings = List.of(ClientRun.CLOTH_CONFIG, ClientRun.MOD_MENU);
		// With only the settings mods installed, both the status and the screen must report that
		// no supported voice chat mod is found.
		String none = statusAndSettings(voiceGame(), settings);
		assertTrue(none.contains("provider No supported voice chat mod detected not connected"), none);
		assertTrue(none.contains("\"Voice status: No supported voice chat mod detected\""), none);

		Path plasmoGame = voiceGame();
		// A directory with a fabric.mod.json declaring the id plasmovoice is passed as a mod. That
		// is enough for detection, and the status then says PCM processing is not available.
		Files.createDirectories(plasmoGame.resolve("plasmovoice"));
		Files.writeString(plasmoGame.resolve("plasmovoice/fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"plasmovoice\"}");
		String plasmo = statusAndSettings(plasmoGame, List.of(ClientRun.CLOTH_CONFIG, ClientRun.MOD_MENU, plasmoGame.resolve("plasmovoice")));
		assertTrue(plasmo.contains("provider Plasmo Voice not connected"), plasmo);
		assertTrue(plasmo.contains("Voice status: Plasmo Voice — Detected — PCM processing is not available yet"), plasmo);

		// A single run checks status and settings before connecting. It then connects, streams
		// far.wav as Alice and mic.wav as the microphone, and waits for both. After that it shows
		// the settings again, disconnects, and asks for status once more.
		String out = ClientRun.run(voiceGame(), List.of(ClientRun.VOICE_CHAT, ClientRun.CLOTH_CONFIG, ClientRun.MOD_MENU), Stream.of(
				Stream.of("/zfdvoice status"), Stream.of(VOICE_SETTINGS),
				Stream.of("voicechat connect", "/zfdvoice status", "voicechat speaker far.wav Alice", "voicechat microphone mic.wav", "voicechat wait"),
				Stream.of(VOICE_SETTINGS), Stream.of("voicechat disconnect", "/zfdvoice status")).flatMap(s -> s).toArray(String[]::new));
		// "Not connected" must appear twice, before connecting and after disconnecting.
		assertEquals(2, count(out, "provider Simple Voice Chat not connected"), out);
		assertTrue(out.contains("Voice status: Simple Voice Chat — Waiting for connection"), out);
		assertTrue(out.contains("provider Simple Voice Chat connected"), out);
		assertTrue(out.contains("Voice status: Simple Voice Chat — Connected"), out);
		// The two captured groups are the input and output levels of the second one-second block,
		// where the echo is present for the whole second.
		Matcher levels = Pattern.compile("microphone mic.wav: 100 frames sent, written to mic-sent.wav; level per second in -> out \\(dBFS\\): \\S+ -> \\S+, (\\S+) -> (\\S+)\n").matcher(out);
		assertTrue(levels.find(), out);
		// The output must sit more than 6 dB below the input, which is under about half the
		// amplitude.
		assertTrue(Double.parseDouble(levels.group(2)) < Double.parseDouble(levels.group(1)) - 6, levels.group());
		Matcher metrics = Pattern.compile("Voice metrics: senders 1, echoing \\d+, outgoing echo yes, delay (\\d+) ms, .*suppression ([\\d.]+)%").matcher(out);
		assertTrue(metrics.find(), out);
		// The measured delay must fall between 80 and 160 ms, around the 100 ms built into
		// mic.wav, and suppression must exceed 20%.
		assertTrue(Integer.parseInt(metrics.group(1)) >= 80 && Integer.parseInt(metrics.group(1)) <= 160 && Double.parseDouble(metrics.group(2)) > 20, metrics.group());
	}

	@Test
	void captureStartsStopsAndEndsAtItsTimeLimitWritingFourFiles() throws Exception {
		Path game = voiceGame();
		// The first start comes before any connection and must report that it is waiting; the
		// start after connecting records. After the stop, /zfdvoicecapture start 5 runs for 5.5 s,
		// past its five-second limit, so it must end by itself. The final stop then finds nothing
		// recording.
		String out = ClientRun.run(game, List.of(ClientRun.VOICE_CHAT), "/zfdvoice start 5", "voicechat connect", "/zfdvoice start 5",
				"voicechat speaker far.wav Alice", "voicechat microphone mic.wav", "/zfdvoicecapture status", "voicechat wait", "/zfdvoice stop",
				"wait 1000", "/zfdvoice status", "/zfdvoicecapture start 5", "wait 5500", "/zfdvoice status", "/zfdvoice stop", "quit");
		assertTrue(out.contains("waiting for the voice-chat connection"), out);
		assertTrue(out.contains("provider Simple Voice Chat connected, local audio capture recording"), out);
		assertTrue(out.contains("capture stopped. Files are being finalized locally."), out);
		// "Local audio capture off" appears twice: after the explicit stop and after the time
		// limit ends the second capture.
		assertEquals(2, count(out, "local audio capture off"), out);
		assertTrue(out.contains("ZFD Voice diagnostic capture is not recording."), out);
		List<Path> captures = captures(game);
		assertEquals(2, captures.size());
		for (Path capture : captures) {
			awaitFiles(capture);
			for (String file : List.of("reference.wav", "raw-microphone.wav", "processed-microphone.wav")) {
				// 44 bytes is a bare WAV header, so each file must be at least that long.
				assertTrue(Files.size(capture.resolve(file)) >= 44, file);
			}
		}
		String stopped = Files.readString(captures.get(0).resolve("metadata.json"));
		assertTrue(stopped.contains("\"provider\":\"Simple Voice Chat\"") && stopped.contains("\"stoppedExplicitly\":true"), stopped);
		// 96000 × 2 bytes is 2 s of 16-bit mono, the whole of mic.wav.
		assertTrue(Files.size(captures.get(0).resolve("raw-microphone.wav")) >= 96000 * 2);
		String timedOut = Files.readString(captures.get(1).resolve("metadata.json"));
		assertTrue(timedOut.contains("\"maximumSeconds\":5") && timedOut.contains("\"stoppedExplicitly\":false"), timedOut);
	}

	@Test
	void analyzerReportsTheEchoOfACaptureMadeThroughTheClient() throws Exception {
		Path game = voiceGame();
		// This start passes no length, and the capture ends with /zfdvoice stop before the
		// analyzer reads it.
		ClientRun.run(game, List.of(ClientRun.VOICE_CHAT), "voicechat connect", "/zfdvoice start", "voicechat speaker far.wav Alice",
				"voicechat microphone mic.wav", "voicechat wait", "/zfdvoice stop", "quit");
		Path capture = captures(game).get(0);
		awaitFiles(capture);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream previous = System.out;
		// main prints its report to System.out, so output goes to a buffer and is restored in
		// finally even if main throws. The report is printed again afterwards so it shows in the
		// test log.
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			VoiceDiagnosticAnalyzer.main(new String[] {capture.toString()});
		} finally {
			System.setOut(previous);
		}
		String out = bytes.toString(StandardCharsets.UTF_8);
		System.out.println(out);
		Matcher delay = Pattern.compile("Strongest echo delay: (\\d+) ms").matcher(out);
		assertTrue(delay.find(), out);
		// The echo is 100 ms into the microphone file; the microphone frames are recorded after their processing.
		assertTrue(Integer.parseInt(delay.group(1)) >= 95 && Integer.parseInt(delay.group(1)) <= 150, out);
		Matcher attenuation = Pattern.compile("Reference-correlated attenuation: (\\S+) dB").matcher(out);
		assertTrue(attenuation.find() && Double.parseDouble(attenuation.group(1)) > 3, out);
		// Each remaining report line must be present; their values are not checked here.
		for (String line : List.of("Correlation confidence: ", "Non-reference-correlated change: ", "Reference callback cadence jitter: ",
				"Microphone callback cadence jitter: ", "Reference/microphone callback-clock drift: ", "Callback alignment stable: ")) {
			assertTrue(out.contains(line), line);
		}
	}
}
