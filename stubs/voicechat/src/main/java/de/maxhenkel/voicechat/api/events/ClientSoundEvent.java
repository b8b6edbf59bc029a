// Stand-in for Simple Voice Chat's client event of a microphone frame, emitted before the client encodes and sends it:
// the 16-bit 48 kHz mono PCM, which a handler may replace.
package de.maxhenkel.voicechat.api.events;

public interface ClientSoundEvent extends Event {
	short[] getRawAudio();

	void setRawAudio(short[] rawAudio);
}
