// Stand-in for Simple Voice Chat's event of a microphone frame: the 16-bit 48 kHz mono PCM about to be sent.
package simplevoicechat.api;

public final class MicrophoneFrame {
	private short[] pcm;

	public MicrophoneFrame(short[] pcm) {
		this.pcm = pcm;
	}

	public short[] getPcm() {
		return this.pcm;
	}

	public void setPcm(short[] pcm) {
		this.pcm = pcm;
	}
}
