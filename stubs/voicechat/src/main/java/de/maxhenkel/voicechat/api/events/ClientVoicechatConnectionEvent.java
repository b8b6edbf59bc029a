// Stand-in for Simple Voice Chat's client event of the connection to the voice server being made or lost.
package de.maxhenkel.voicechat.api.events;

public interface ClientVoicechatConnectionEvent extends Event {
	boolean isConnected();
}
