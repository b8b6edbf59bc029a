/*
 * Joins Simple Voice Chat to the mod by implementing both the voice chat's plugin interface and
 * the mod's provider interface. The voice chat's initialize call registers this object with
 * GarviFenClient, and registerEvents adds three listeners. Connection changes update a flag and
 * are forwarded to GarviFenClient. Each received speaker frame and each microphone frame is handed
 * to GarviFenClient and then written back into its event. The connected flag is the only state; it
 * is volatile so that any thread calling isConnected sees the latest value set by the event.
 */
package dev.garvifen.voicechat;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import dev.garvifen.GarviFenClient;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The Simple Voice Chat plugin ("voicechat" entrypoint). It registers Simple Voice Chat as a voice
 * provider, follows its connection, and passes every received speaker frame and every microphone
 * frame through the echo processing before the voice chat plays or sends it.
 */
public final class SimpleVoiceChatPlugin implements VoicechatPlugin, VoiceChatProvider {
    private static final VoiceProviderCapabilities CAPABILITIES = new VoiceProviderCapabilities(true, true, true, true, true, false);
    private volatile boolean connected;

    @Override
    public String getPluginId() {
        return "garvifen";
    }

    @Override
    public void initialize(VoicechatApi api) {
        GarviFenClient.registerVoiceProvider(this);
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(ClientVoicechatConnectionEvent.class, event -> {
            this.connected = event.isConnected();
            GarviFenClient.setVoiceChatConnected(this.connected);
        });
        registration.registerEvent(ClientReceiveSoundEvent.class, event -> {
            short[] pcm = event.getRawAudio();
            // The PCM array is processed in place and then set back on the event, so the voice
            // chat plays whatever samples the processing left in it.
            GarviFenClient.processVoiceIncoming(event.getId(), pcm);
            event.setRawAudio(pcm);
        });
        registration.registerEvent(ClientSoundEvent.class, event -> {
            short[] pcm = event.getRawAudio();
            // The same in-place pattern applies to the microphone before the frame is sent.
            GarviFenClient.processVoiceOutgoing(pcm);
            event.setRawAudio(pcm);
        });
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
        // Asked of the loader on each call rather than stored.
        return FabricLoader.getInstance().isModLoaded("voicechat");
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public VoiceProviderCapabilities capabilities() {
        return CAPABILITIES;
    }

    /**
     * The engine argument is not used; audio reaches processing through the static GarviFenClient
     * calls in registerEvents.
     */
    @Override
    public void initialize(VoiceProcessingEngine engine) {
    }

    @Override
    public void shutdown() {
    }
}
