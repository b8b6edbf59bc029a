/*
 * Snapshot of the voice connection state, sender counts and outgoing echo suppression figures.
 */
package dev.garvifen.voicechat;

public record VoiceChatMetrics(
        boolean available,
        boolean connected,
        int activeSenders,
        int echoingSenders,
        boolean outgoingEchoActive,
        int estimatedDelayMs,
        double averageProcessingMs,
        double worstProcessingMs,
        double outgoingSuppressionPercent,
        double outgoingConfidence
) {
    /**
     * Value reported when nothing is available: every flag false and every figure zero.
     */
    public static final VoiceChatMetrics UNAVAILABLE =
            new VoiceChatMetrics(false, false, 0, 0, false, 0, 0, 0, 0, 0);
}
