package dev.garvifen.voicechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class VoiceEchoProcessorTest {
	private static final int FRAME = 960;

	/** Plays noise from a speaker and feeds the microphone a delayed, halved copy; returns mic RMS of the last second. */
	private static double echoLeftAfterProcessing(EchoMode mode) {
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
			short[] incoming = new short[FRAME];
			System.arraycopy(played, frame * FRAME, incoming, 0, FRAME);
			processor.processIncoming(speaker, incoming, mode, true);
			short[] mic = new short[FRAME];
			for (int i = 0; i < FRAME; i++) {
				int source = frame * FRAME + i - delay;
				mic[i] = source < 0 ? 0 : (short) (played[source] / 2);
			}
			processor.processOutgoing(mic, mode, true);
			if (frame >= 150) {
				for (short sample : mic) {
					sum += sample * (double) sample;
					counted++;
				}
			}
		}
		return Math.sqrt(sum / counted);
	}

	@Test
	void attenuatesTheSpeakerEchoInTheMicrophoneUnlessOff() {
		double untouched = echoLeftAfterProcessing(EchoMode.OFF);
		double processed = echoLeftAfterProcessing(EchoMode.AUTOMATIC);
		assertEquals(1500, untouched, 100);
		assertTrue(processed < untouched / 2, "echo left " + processed + " of " + untouched);
	}
}
