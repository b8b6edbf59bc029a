package dev.garvifen;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

/**
 * Cloth Config row showing the active voice provider and its status, read each time it is drawn.
 */
public final class GarviFenVoiceStatusEntry extends AbstractConfigListEntry<Void> {
    public GarviFenVoiceStatusEntry() {
        super(Component.translatable("text.garvifen.config.voice_status"));
    }

    @Override
    public Void getValue() {
        return null;
    }

    @Override
    public Component getValueText() {
        String status = GarviFenClient.getVoiceProviderStatus();
        // Without a voice chat mod there is no provider to name; the status says so alone.
        return Component.literal(GarviFenClient.isVoiceChatInstalled() ? GarviFenClient.getVoiceProviderName() + " — " + status : status);
    }
}
