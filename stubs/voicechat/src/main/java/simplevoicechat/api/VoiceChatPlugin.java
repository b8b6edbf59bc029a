// Stand-in for Simple Voice Chat's plugin interface: a mod lists its plugin under the "voicechat" entrypoint, and the
// voice chat hands each plugin its client when it starts.
package simplevoicechat.api;

public interface VoiceChatPlugin {
	void setup(VoiceChatClient client);
}
