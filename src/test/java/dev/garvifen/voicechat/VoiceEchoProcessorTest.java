package dev.garvifen.voicechat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class VoiceEchoProcessorTest {
	private static final int FRAME = 960;

	/**
	 * Plays noise from one end and feeds the other end a delayed, halved copy: the speaker's echo in
	 * the microphone (outgoing) or the echo of what was sent in a received frame (incoming); returns
	 * the RMS of the last second of the echo after processing.
	 */
	private static double echoLeftAfterProcessing(EchoMode mode, boolean enabled, boolean outgoing) {
		VoiceEchoProcessor processor = new VoiceEchoProcessor();
		processor.setAvailability(true, true);
		Random random = new Random(7);
		UUID speaker = UUID.randomUUID();
		int delay = 4800;
		short[] played = new short[FRAME * 200];
		for (int i = 0; i < played.length; i++) {
			played[i] = (short) (random.nextGaussian() * 3000);
		}
		double sum = 0;
		int counted = 0;
		for (int frame = 0; frame < 200; frame++) {
			short[] source = new short[FRAME];
			System.arraycopy(played, frame * FRAME, source, 0, FRAME);
			short[] echo = new short[FRAME];
			for (int i = 0; i < FRAME; i++) {
				int at = frame * FRAME + i - delay;
				echo[i] = at < 0 ? 0 : (short) (played[at] / 2);
			}
			if (outgoing) {
				processor.processIncoming(speaker, source, mode, enabled);
				processor.processOutgoing(echo, mode, enabled);
			} else {
				// Sent unprocessed: the outgoing ducker follows wall-clock time, so it would scale the
				// sent frames unpredictably here and they would no longer match the echo.
				processor.processOutgoing(source, EchoMode.OFF, enabled);
				processor.processIncoming(speaker, echo, mode, enabled);
			}
			if (frame >= 150) {
				for (short sample : echo) {
					sum += sample * (double) sample;
					counted++;
				}
			}
		}
		return Math.sqrt(sum / counted);
	}

	@Test
	void attenuatesTheSpeakerEchoInTheMicrophoneUnlessOff() {
		double untouched = echoLeftAfterProcessing(EchoMode.OFF, true, true);
		double processed = echoLeftAfterProcessing(EchoMode.AUTOMATIC, true, true);
		assertEquals(1500, untouched, 100);
		assertTrue(processed < untouched / 2, "echo left " + processed + " of " + untouched);
		assertEquals(untouched, echoLeftAfterProcessing(EchoMode.AUTOMATIC, false, true), 0.001, "disabled");
		assertEquals(untouched, echoLeftAfterProcessing(EchoMode.OFF, true, false), 0.001, "incoming, off");
		double incoming = echoLeftAfterProcessing(EchoMode.AUTOMATIC, true, false);
		assertTrue(incoming < untouched / 2, "echo of what was sent left in a received frame " + incoming);
	}

	/** The echo lies 10 samples before a coarse search step (4800) and the room adds some noise. */
	@Test
	void reportsTheEchoDelayBetweenCoarseSearchSteps() {
		VoiceEchoProcessor processor = new VoiceEchoProcessor();
		processor.setAvailability(true, true);
		Random random = new Random(1);
		UUID speaker = UUID.randomUUID();
		short[] played = SimpleVoiceChatTest.voice(FRAME * 200, 1);
		for (int frame = 0; frame < 200; frame++) {
			short[] echo = new short[FRAME];
			for (int i = 0; i < FRAME; i++) {
				int at = frame * FRAME + i - 4790;
				echo[i] = (short) ((at < 0 ? 0 : played[at] / 2) + random.nextGaussian() * 100);
			}
			processor.processIncoming(speaker, Arrays.copyOfRange(played, frame * FRAME, frame * FRAME + FRAME), EchoMode.AUTOMATIC, true);
			processor.processOutgoing(echo, EchoMode.AUTOMATIC, true);
			if (frame >= 100) {
				assertEquals(99, processor.metrics().estimatedDelayMs(), "frame " + frame);
			}
		}
	}

	@Test
	void sendsTheMicrophoneUnchangedWhileNothingOrSilenceIsPlayed() {
		VoiceEchoProcessor processor = new VoiceEchoProcessor();
		processor.setAvailability(true, true);
		Random random = new Random(3);
		UUID speaker = UUID.randomUUID();
		for (int frame = 0; frame < 100; frame++) {
			if (frame >= 50) {
				processor.processIncoming(speaker, new short[FRAME], EchoMode.AGGRESSIVE, true, 100);
			}
			short[] voice = new short[FRAME];
			for (int i = 0; i < FRAME; i++) {
				voice[i] = (short) (random.nextGaussian() * 2000);
			}
			short[] sent = voice.clone();
			processor.processOutgoing(sent, EchoMode.AGGRESSIVE, true, 100);
			assertArrayEquals(voice, sent, "frame " + frame);
		}
	}
}
