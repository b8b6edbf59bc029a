// Stand-in for Simple Voice Chat's client API as a plugin sees it: the connection to the voice server and the events of
// its audio, which a listener may change before the voice chat plays or sends them.
package simplevoicechat.api;

import java.util.function.Consumer;

public interface VoiceChatClient {
	boolean isConnected();

	/** Called with true on connect and false on disconnect, after isConnected() has changed. */
	void onConnection(Consumer<Boolean> listener);

	/** Called on the voice chat's audio thread for each frame received from a speaker, before it is played. */
	void onSpeakerFrame(Consumer<SpeakerFrame> listener);

	/** Called on the voice chat's audio thread for each microphone frame, before it is sent. */
	void onMicrophoneFrame(Consumer<MicrophoneFrame> listener);
}
