/*
 * Forwards provider calls to one VoiceEchoProcessor. Received speaker audio is recorded as echo
 * reference, and captured frames are cleaned in place, with the same array returned.
 */
package dev.garvifen.voicechat;

import java.util.UUID;

public final class VoiceProcessingEngine {
	private final VoiceEchoProcessor echoProcessor = new VoiceEchoProcessor();

	public void setProviderState(boolean available, boolean connected) {
		echoProcessor.setAvailability(available, connected);
	}

	public void submitRenderReference(UUID speaker, short[] pcm, EchoMode mode, boolean enabled, int strength) {
		echoProcessor.processIncoming(speaker, pcm, mode, enabled, strength);
	}

	public short[] processCapture(short[] pcm, EchoMode mode, boolean enabled, int strength) {
		echoProcessor.processOutgoing(pcm, mode, enabled, strength);
		// This is the array passed in, possibly changed in place.
		return pcm;
	}

	public VoiceChatMetrics metrics() {
		return echoProcessor.metrics();
	}

	public void reset() {
		echoProcessor.reset();
	}
}
