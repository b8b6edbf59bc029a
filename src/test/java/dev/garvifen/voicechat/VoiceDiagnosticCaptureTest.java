/*
 * Exercises VoiceDiagnosticCapture from start to finish. While a capture is recording, the frames
 * handed to it are placed by arrival time into 48 kHz mono 16-bit WAV files for the reference, raw
 * microphone and processed microphone streams, and it also writes a metadata.json frame log. The
 * helpers read those WAVs back through fixed header offsets and locate constant-valued frames in
 * them. Each test polls for metadata.json before reading, because the files appear some time after
 * stop or the time limit. The second test covers the time limit, the refusal of a second start,
 * the default provider name and the cap on the requested duration.
 */
package dev.garvifen.voicechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class VoiceDiagnosticCaptureTest {
	/**
	 * The metrics checked at the end of the frame log's entries (delay 100, locked, 40.0, 0.9,
	 * available) come from this record.
	 */
	private static final VoiceChatMetrics METRICS = new VoiceChatMetrics(true, true, 1, 0, true, 100, 0.5, 1.0, 40.0, 0.9);

	/**
	 * Expects the plain 44-byte WAV header, with the sample rate at byte 24 and the data size in
	 * bytes at byte 40. One 960-sample frame gives 1920 bytes and so 960 shorts.
	 */
	private static short[] readWav(Path file) throws IOException {
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(48000, bytes.getInt(24));
		short[] pcm = new short[bytes.getInt(40) / 2];
		bytes.position(44);
		bytes.asShortBuffer().get(pcm);
		return pcm;
	}

	/**
	 * Builds one frame of 960 samples, which is 20 ms at 48 kHz, with every sample equal so that
	 * indexOf can find where it landed in a WAV.
	 */
	private static short[] filled(int value) {
		short[] pcm = new short[960];
		Arrays.fill(pcm, (short) value);
		return pcm;
	}

	private static int indexOf(short[] pcm, int value) {
		for (int i = 0; i < pcm.length; i++) {
			if (pcm[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the largest of the first length samples; with length 0 it gives Short.MIN_VALUE.
	 */
	private static int peak(short[] pcm, int length) {
		int peak = Short.MIN_VALUE;
		for (int i = 0; i < length; i++) {
			peak = Math.max(peak, pcm[i]);
		}
		return peak;
	}

	@Test
	void writesEachStreamWhereItsFramesArrivedWithTheFrameLog() throws Exception {
		VoiceDiagnosticCapture capture = new VoiceDiagnosticCapture();
		assertNull(capture.snapshotRawMicrophone(filled(1)), "no snapshot while not recording");
		Path dir = capture.start(Files.createTempDirectory("capture"), "Simple Voice Chat", 10);
		// Two speakers at once are summed, clipped to the 16-bit range.
		capture.recordReference(filled(20000), METRICS);
		// The overlap holds 20000 + 20000 = 40000, which exceeds 32767, so it must read back as
		// exactly 32767.
		capture.recordReference(filled(20000), METRICS);
		// 200 ms at 48 kHz is 9600 samples, which is the lower bound checked below for the next
		// frame's position.
		Thread.sleep(200);
		capture.recordReference(filled(1000), METRICS);
		short[] microphone = filled(500);
		short[] raw = capture.snapshotRawMicrophone(microphone);
		// The array is overwritten after the snapshot; the raw WAV still holding 500 shows that
		// the snapshot does not share the caller's array.
		Arrays.fill(microphone, (short) 100);
		capture.recordMicrophonePair(raw, microphone, METRICS);
		capture.stop();
		assertFalse(capture.isRecording());
		Path metadata = dir.resolve("metadata.json");
		// Polls for up to 100 × 50 ms = 5 s before any output file is read.
		for (int i = 0; i < 100 && !Files.exists(metadata); i++) {
			Thread.sleep(50);
		}
		short[] reference = readWav(dir.resolve("reference.wav"));
		// The second frame lands where it arrived, a little after the first; where they overlap the sum is clipped.
		assertEquals(32767, peak(reference, 960));
		int later = indexOf(reference, 1000);
		assertTrue(later >= 9600, "the frame recorded 200 ms later starts at sample " + later);
		assertEquals(1000, reference[later + 959]);
		short[] rawWav = readWav(dir.resolve("raw-microphone.wav"));
		short[] processedWav = readWav(dir.resolve("processed-microphone.wav"));
		int start = indexOf(rawWav, 500);
		// The pair was recorded after the 1000-valued frame, so it cannot start earlier in the
		// timeline.
		assertTrue(start >= later, "microphone pair at " + start);
		assertEquals(500, rawWav[start + 959]);
		assertEquals(100, processedWav[start]);
		// The processed frame lines up sample for sample with the raw one and is preceded by
		// silence.
		assertEquals(0, processedWav[start - 1]);
		String json = Files.readString(metadata);
		assertTrue(json.startsWith("{\"formatVersion\":3,\"provider\":\"Simple Voice Chat\",\"sampleRate\":48000,\"channels\":1,\"maximumSeconds\":10,"
				+ "\"droppedFrames\":0,\"stoppedExplicitly\":true,\"referencePresent\":true"), json);
		assertTrue(json.contains("{\"stream\":\"RAW_MICROPHONE\",\"sequence\":3,") && json.contains("{\"stream\":\"PROCESSED_MICROPHONE\",\"sequence\":3,"), json);
		assertTrue(json.contains("\"estimatedDelayMs\":100,\"aecLocked\":true,\"outgoingSuppressionPercent\":40.0,\"outgoingConfidence\":0.9,\"providerAvailable\":true}"), json);
	}

	@Test
	void endsAtItsTimeLimitAndStartsAgainOnlyOnceWritten() throws Exception {
		VoiceDiagnosticCapture capture = new VoiceDiagnosticCapture(120, 8);
		Path parent = Files.createTempDirectory("capture");
		Path dir = capture.start(parent, null, 1);
		assertTrue(capture.isRecording());
		// A second start while a capture is still running is refused with an IOException.
		assertThrows(IOException.class, () -> capture.start(parent, "again"));
		Thread.sleep(1300);
		assertFalse(capture.isRecording(), "the one-second limit ends the capture with no frames");
		capture.recordReference(filled(1000), METRICS);
		for (int i = 0; i < 100 && !Files.exists(dir.resolve("metadata.json")); i++) {
			Thread.sleep(50);
		}
		// The extra wait gives the frame recorded after the limit time to reach the files if it
		// were kept. The empty frame list and empty reference.wav therefore mean it was dropped.
		Thread.sleep(100);
		String json = Files.readString(dir.resolve("metadata.json"));
		assertTrue(json.contains("\"provider\":\"unknown\",") && json.contains("\"maximumSeconds\":1,") && json.contains("\"stoppedExplicitly\":false,")
				&& json.endsWith("\"frames\":[]}"), json);
		assertEquals(0, readWav(dir.resolve("reference.wav")).length);
		Path next = capture.start(parent, "next", 500);
		assertTrue(capture.isRecording() && !next.equals(dir));
		capture.stop();
		for (int i = 0; i < 100 && !Files.exists(next.resolve("metadata.json")); i++) {
			Thread.sleep(50);
		}
		// The requested 500 seconds is written as 300.
		assertTrue(Files.readString(next.resolve("metadata.json")).contains("\"maximumSeconds\":300,"));
	}
}
