/*
 * Stands for a voice mod known only by an id, a display name and an installed flag, all fixed at
 * construction. It reports state and does nothing else: it never connects, advertises no
 * capabilities, and its initialize and shutdown are empty.
 */
package dev.garvifen.voicechat;

/**
 * A voice mod that is only detected: it reports whether it is installed, offers no PCM
 * capabilities and never connects.
 */
public final class DetectedVoiceChatProvider implements VoiceChatProvider {
    private final String id;
    private final String displayName;
    /**
     * Captured once, so isAvailable never asks the loader again.
     */
    private final boolean available;

    public DetectedVoiceChatProvider(String id, String displayName, boolean available) {
        this.id = id;
        this.displayName = displayName;
        this.available = available;
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public String displayName() {
        return this.displayName;
    }

    @Override
    public boolean isAvailable() {
        return this.available;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public VoiceProviderCapabilities capabilities() {
        return VoiceProviderCapabilities.NONE;
    }

    @Override
    public void initialize(VoiceProcessingEngine engine) {
    }

    @Override
    public void shutdown() {
    }
}
