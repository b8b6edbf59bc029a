/*
 * Builds capture directories on disk with a known echo delay, echo reduction and callback timing,
 * runs VoiceDiagnosticAnalyzer.analyze on them, and checks that those values come back. capture
 * writes the three WAVs and a metadata.json frame log. Only the spacing of the microphone frames
 * differs between captures, so the timing results change while the audio results stay the same.
 */
package dev.garvifen.voicechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class VoiceDiagnosticAnalyzerTest {
	/**
	 * A capture of 2 s: the played voice, the microphone with its echo 50 ms later at half level plus
	 * a local voice, the processed microphone with the echo at a tenth of that; frames logged every
	 * microphoneGapMs (reference every 20 ms).
	 */
	private static Path capture(double microphoneGapMs) throws IOException {
		Path dir = Files.createTempDirectory("capture");
		short[] reference = SimpleVoiceChatTest.voice(96000, 1);
		short[] local = SimpleVoiceChatTest.voice(96000, 2);
		short[] raw = new short[96000];
		short[] processed = new short[96000];
		for (int i = 0; i < raw.length; i++) {
			// 2400 samples is 50 ms at 48 kHz, and the echo is zero before that. The raw
			// microphone also carries a second voice at 0.2 that processing leaves unchanged.
			double echo = i < 2400 ? 0 : reference[i - 2400] * 0.5;
			raw[i] = (short) (echo + local[i] * 0.2);
			// Scaling the echo by 0.1 is a 20 dB cut while the local voice keeps its level, hence
			// the expected 20 dB echo reduction and 0 dB non-reference change.
			processed[i] = (short) (echo * 0.1 + local[i] * 0.2);
		}
		SimpleVoiceChatTest.writeWav(dir.resolve("reference.wav"), reference);
		SimpleVoiceChatTest.writeWav(dir.resolve("raw-microphone.wav"), raw);
		SimpleVoiceChatTest.writeWav(dir.resolve("processed-microphone.wav"), processed);
		StringBuilder frames = new StringBuilder();
		// Each of the 100 iterations logs a reference frame at i × 20 ms and a raw microphone
		// frame at i × microphoneGapMs, with sequence numbers interleaved even and odd. 960
		// samples is 20 ms at 48 kHz.
		for (int i = 0; i < 100; i++) {
			frames.append(i == 0 ? "" : ",").append("{\"stream\":\"REFERENCE\",\"sequence\":").append(2 * i).append(",\"timestampNanos\":")
					.append(i * 20_000_000L).append(",\"samples\":960}");
			frames.append(",{\"stream\":\"RAW_MICROPHONE\",\"sequence\":").append(2 * i + 1).append(",\"timestampNanos\":")
					.append((long) (i * microphoneGapMs * 1_000_000L)).append(",\"samples\":960}");
		}
		Files.writeString(dir.resolve("metadata.json"), "{\"formatVersion\":3,\"frames\":[" + frames + "]}");
		return dir;
	}

	@Test
	void findsTheEchoDelayAndHowMuchOfItProcessingRemoved() throws Exception {
		VoiceDiagnosticAnalyzer.Analysis analysis = VoiceDiagnosticAnalyzer.analyze(capture(20.0));
		// The delay must be within two samples of 2400.
		assertEquals(2400, analysis.delaySamples(), 2);
		assertTrue(analysis.correlationConfidence() > 0.8, "confidence " + analysis.correlationConfidence());
		assertEquals(20.0, analysis.echoReductionDb(), 1.0);
		assertEquals(0.0, analysis.nonReferenceChangeDb(), 1.0);
		// A new capture whose reference WAV has no samples must make analyze throw IOException.
		Path empty = capture(20.0);
		SimpleVoiceChatTest.writeWav(empty.resolve("reference.wav"), new short[0]);
		assertThrows(IOException.class, () -> VoiceDiagnosticAnalyzer.analyze(empty));
	}

	@Test
	void judgesTheCallbackTimingFromTheFrameLog() throws Exception {
		VoiceDiagnosticAnalyzer.Analysis steady = VoiceDiagnosticAnalyzer.analyze(capture(20.0));
		// With a 20 ms gap every frame spacing equals its 960-sample length, so jitter and drift
		// are zero and alignment counts as stable.
		assertEquals(0.0, steady.referenceCadenceJitterMs(), 0.001);
		assertEquals(0.0, steady.microphoneCadenceJitterMs(), 0.001);
		assertEquals(0.0, steady.referenceClockDriftMs(), 0.001);
		assertTrue(steady.callbackAlignmentStable());
		// Microphone frames of 20 ms every 20.5 ms: 0.5 ms of jitter, and 49.5 ms of drift over 99 gaps.
		VoiceDiagnosticAnalyzer.Analysis drifting = VoiceDiagnosticAnalyzer.analyze(capture(20.5));
		assertEquals(0.5, drifting.microphoneCadenceJitterMs(), 0.001);
		assertEquals(-49.5, drifting.referenceClockDriftMs(), 0.001);
		assertFalse(drifting.callbackAlignmentStable());
	}
}
