package dev.garvifen.voicechat;

import dev.garvifen.GarviFenClient;
import net.fabricmc.loader.api.FabricLoader;
import simplevoicechat.api.VoiceChatClient;
import simplevoicechat.api.VoiceChatPlugin;

/**
 * The Simple Voice Chat plugin ("voicechat" entrypoint). It registers Simple Voice Chat as a voice
 * provider, follows its connection, and passes every received speaker frame and every microphone
 * frame through the echo processing before the voice chat plays or sends it.
 */
public final class SimpleVoiceChatPlugin implements VoiceChatPlugin, VoiceChatProvider {
    private static final VoiceProviderCapabilities CAPABILITIES = new VoiceProviderCapabilities(true, true, true, false, true, false);
    private VoiceChatClient client;

    @Override
    public void setup(VoiceChatClient client) {
        this.client = client;
        client.onConnection(GarviFenClient::setVoiceChatConnected);
        client.onSpeakerFrame(frame -> {
            short[] pcm = frame.getPcm();
            GarviFenClient.processVoiceIncoming(frame.getSpeaker(), pcm);
            frame.setPcm(pcm);
        });
        client.onMicrophoneFrame(frame -> {
            short[] pcm = frame.getPcm();
            GarviFenClient.processVoiceOutgoing(pcm);
            frame.setPcm(pcm);
        });
        GarviFenClient.registerVoiceProvider(this);
    }

    @Override
    public String id() {
        return "voicechat";
    }

    @Override
    public String displayName() {
        return "Simple Voice Chat";
    }

    @Override
    public boolean isAvailable() {
        return FabricLoader.getInstance().isModLoaded("voicechat");
    }

    @Override
    public boolean isConnected() {
        return this.client != null && this.client.isConnected();
    }

    @Override
    public VoiceProviderCapabilities capabilities() {
        return CAPABILITIES;
    }

    @Override
    public void initialize(VoiceProcessingEngine engine) {
    }

    @Override
    public void shutdown() {
    }
}
