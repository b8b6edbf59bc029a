/*
 * Flags for which audio hooks a provider exposes. Echo cancellation needs capture read and replace
 * plus playback read.
 */
package dev.garvifen.voicechat;

public record VoiceProviderCapabilities(boolean capturePcm,
										boolean replaceCapturePcm,
										boolean playbackPcm,
										boolean replacePlaybackPcm,
										boolean speakerIdentity,
										boolean playbackTiming) {
	public static final VoiceProviderCapabilities NONE = new VoiceProviderCapabilities(false, false, false, false, false, false);

	public boolean supportsAec() {
		return capturePcm && replaceCapturePcm && playbackPcm;
	}
}
