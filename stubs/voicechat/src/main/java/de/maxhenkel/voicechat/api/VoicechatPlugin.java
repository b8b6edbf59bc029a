// Stand-in for Simple Voice Chat's plugin interface: a mod lists its plugin under the "voicechat" entrypoint; the voice
// chat reads each plugin's id, initializes it with its API and lets it register its event handlers.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
	String getPluginId();

	default void initialize(VoicechatApi api) {
	}

	default void registerEvents(EventRegistration registration) {
	}
}
