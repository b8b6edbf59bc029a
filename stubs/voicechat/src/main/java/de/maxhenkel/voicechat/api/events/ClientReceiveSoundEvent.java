// Stand-in for Simple Voice Chat's client event of a received voice frame, emitted before it is played: who speaks, and
// the 16-bit 48 kHz mono PCM, which a handler may replace (an empty array marks the end of a transmission).
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

public interface ClientReceiveSoundEvent extends Event {
	UUID getId();

	short[] getRawAudio();

	void setRawAudio(short[] rawAudio);
}
