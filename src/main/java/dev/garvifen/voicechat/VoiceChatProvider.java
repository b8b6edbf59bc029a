/*
 * Contract for a voice chat integration that reports its identity and state, and is initialized
 * with a processing engine and later shut down.
 */
package dev.garvifen.voicechat;

public interface VoiceChatProvider {
    String id();
    String displayName();
    boolean isAvailable();
    boolean isConnected();
    VoiceProviderCapabilities capabilities();
    void initialize(VoiceProcessingEngine engine);
    void shutdown();
}
