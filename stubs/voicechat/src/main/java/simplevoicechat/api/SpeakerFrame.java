// Stand-in for Simple Voice Chat's event of a received voice frame: who speaks, and the 16-bit 48 kHz mono PCM about to
// be played.
package simplevoicechat.api;

import java.util.UUID;

public final class SpeakerFrame {
	private final UUID speaker;
	private short[] pcm;

	public SpeakerFrame(UUID speaker, short[] pcm) {
		this.speaker = speaker;
		this.pcm = pcm;
	}

	public UUID getSpeaker() {
		return this.speaker;
	}

	public short[] getPcm() {
		return this.pcm;
	}

	public void setPcm(short[] pcm) {
		this.pcm = pcm;
	}
}
