/*
 * Shows the voice echo-processing metrics as a read-only Cloth Config row. getValue returns null,
 * and the visible text is rebuilt from GarviFenClient's current metrics on every getValueText
 * call.
 */
package dev.garvifen;

import dev.garvifen.voicechat.VoiceChatMetrics;

import java.util.Locale;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

/**
 * Cloth Config row showing the live voice processing metrics, read each time it is drawn.
 */
public final class GarviFenVoiceMetricsEntry extends AbstractConfigListEntry<Void> {
    public GarviFenVoiceMetricsEntry() {
        super(Component.translatable("text.garvifen.config.voice_metrics"));
    }

    @Override
    public Void getValue() {
        return null;
    }

    @Override
    public Component getValueText() {
        VoiceChatMetrics metrics = GarviFenClient.getVoiceChatMetrics();
        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale. For
        // example, an average of 1.234 ms prints as 1.23 and a suppression of 42.56 prints as
        // 42.6%.
        return Component.literal(String.format(Locale.ROOT,
                "senders %d, echoing %d, outgoing echo %s, delay %d ms, processing avg %.2f ms / worst %.2f ms, suppression %.1f%%, confidence %.2f",
                metrics.activeSenders(), metrics.echoingSenders(), metrics.outgoingEchoActive() ? "yes" : "no", metrics.estimatedDelayMs(),
                metrics.averageProcessingMs(), metrics.worstProcessingMs(), metrics.outgoingSuppressionPercent(), metrics.outgoingConfidence()));
    }
}
