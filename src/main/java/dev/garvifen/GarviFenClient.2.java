package dev.garvifen;
import dev.garvifen.voicechat.VoiceChatMetrics;
import dev.garvifen.voicechat.VoiceChatProvider;
import dev.garvifen.voicechat.VoiceDiagnosticCapture;
import dev.garvifen.voicechat.VoiceProcessingEngine;
import dev.garvifen.voicechat.VoiceProviderRegistry;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Holds client state in static fields. Menu setters edit the live config directly. Changes are
 * written to disk only by saveFromMenu and saveNamedProfileFromMenu.
 */
public class GarviFenClient implements ClientModInitializer {
    private static Config config = new Config();
    private static ProfileStore profileStore;
    private static String pendingProfileSwitch;
    /**
     * Holds System.nanoTime() of the last successful named save and starts at Long.MIN_VALUE.
     * Compare nanoTime values only by subtraction, never against wall-clock time.
     */
    private static long lastNamedProfileSaveNanos = Long.MIN_VALUE;
    private static boolean zoomKeyDown;
    private static boolean perspectiveFreelookEnabled;
    private static double zoomProgress;
    /**
     * zoomScrollStep is the target scroll step, and zoomScrollAnimatedStep eases toward it when
     * smooth transitions are on.
     */
    private static int zoomScrollStep;
    private static double zoomScrollAnimatedStep;
    private static final VoiceProcessingEngine VOICE_PROCESSING_ENGINE = new VoiceProcessingEngine();
    private static final VoiceProviderRegistry VOICE_PROVIDERS = new VoiceProviderRegistry(VOICE_PROCESSING_ENGINE);
    private static final VoiceDiagnosticCapture VOICE_DIAGNOSTIC_CAPTURE = new VoiceDiagnosticCapture();

    public enum ProfileSaveResult {
        SAVED,
        INVALID_NAME,
        COOLDOWN
    }

    public static void setFlySpeedMultiplierFromMenu(int multiplier) {
        // Clamped to 1 to 1000 and applied immediately, not just stored.
        config.flySpeedMultiplier = clamp(multiplier, 1, 1000);
        applyConfiguredFlySpeed(true);
    }

    public static boolean isFrameTimeGraphEnabled() {
        return config.frameTimeGraphEnabled;
    }

    public static void setFrameTimeGraphEnabledFromMenu(boolean enabled) {
        config.frameTimeGraphEnabled = enabled;
    }

    public static boolean isSimpleHudEnabled() {
        return config.simpleHudEnabled;
    }

    public static void setSimpleHudEnabledFromMenu(boolean enabled) {
        config.simpleHudEnabled = enabled;
    }

    public static int getSimpleHudTextColor() {
        return config.simpleHudTextColor;
    }

    public static String getSimpleHudTextColorHex() {
        // Masks to the low 24 bits, so alpha is dropped. For example, 0xFF112233 formats as
        // "#112233", always six lowercase hex digits.
        return String.format(Locale.ROOT, "#%06x", config.simpleHudTextColor & 0xFFFFFF);
    }

    public static void setSimpleHudTextColorFromMenu(int color) {
        // Stores RGB only. Any alpha bits passed in are cleared.
        config.simpleHudTextColor = color & 0xFFFFFF;
    }

    public static void setSimpleHudTextColorHexFromMenu(String color) {
        // Input that parseHexColor rejects leaves the current color unchanged.
        Integer parsed = parseHexColor(color);
        if (parsed != null) {
            config.simpleHudTextColor = parsed;
        }
    }

    public static boolean isSimpleHudTextBackgroundEnabled() {
        return config.simpleHudTextBackgroundEnabled;
    }

    public static void setSimpleHudTextBackgroundEnabledFromMenu(boolean enabled) {
        config.simpleHudTextBackgroundEnabled = enabled;
    }

    public static int getSimpleHudTextScale() {
        return config.simpleHudTextScale;
    }

    public static void setSimpleHudTextScaleFromMenu(int scale) {
        config.simpleHudTextScale = clamp(scale, 50, 200);
    }

    public static String getSimpleHudAlignment() {
        return normalizedSimpleHudAlignment();
    }

    public static void setSimpleHudAlignmentFromMenu(String alignment) {
        config.simpleHudAlignment = normalizeSimpleHudAlignment(alignment);
    }

    public static int getSimpleHudX() {
        return config.simpleHudX;
    }

    public static void setSimpleHudXFromMenu(int x) {
        config.simpleHudX = clamp(x, 0, 500);
    }

    public static int getSimpleHudY() {
        return config.simpleHudY;
    }

    public static void setSimpleHudYFromMenu(int y) {
        config.simpleHudY = clamp(y, 0, 500);
    }

    public static boolean isSimpleHudCoordinatesEnabled() {
        return config.simpleHudCoordinatesEnabled;
    }

    public static void setSimpleHudCoordinatesEnabledFromMenu(boolean enabled) {
        config.simpleHudCoordinatesEnabled = enabled;
    }

    public static boolean isSimpleHudChunkCoordinatesEnabled() {
        return config.simpleHudChunkCoordinatesEnabled;
    }

    public static void setSimpleHudChunkCoordinatesEnabledFromMenu(boolean enabled) {
        config.simpleHudChunkCoordinatesEnabled = enabled;
    }

    public static boolean isSimpleHudFpsEnabled() {
        return config.simpleHudFpsEnabled;
    }

    public static void setSimpleHudFpsEnabledFromMenu(boolean enabled) {
        config.simpleHudFpsEnabled = enabled;
    }

    public static boolean isSimpleHudPingEnabled() {
        return config.simpleHudPingEnabled;
    }

    public static void setSimpleHudPingEnabledFromMenu(boolean enabled) {
        config.simpleHudPingEnabled = enabled;
    }

    public static boolean isSimpleHudHealthEnabled() {
        return config.simpleHudHealthEnabled;
    }

    public static void setSimpleHudHealthEnabledFromMenu(boolean enabled) {
        config.simpleHudHealthEnabled = enabled;
    }

    public static boolean isSimpleHudEquipmentEnabled() {
        return config.simpleHudEquipmentEnabled;
    }

    public static void setSimpleHudEquipmentEnabledFromMenu(boolean enabled) {
        config.simpleHudEquipmentEnabled = enabled;
    }

    public static boolean isSimpleHudArmorEnabled() {
        return config.simpleHudArmorEnabled;
    }

    public static void setSimpleHudArmorEnabledFromMenu(boolean enabled) {
        config.simpleHudArmorEnabled = enabled;
    }

    public static boolean isSimpleHudHeldItemsEnabled() {
        return config.simpleHudHeldItemsEnabled;
    }

    public static void setSimpleHudHeldItemsEnabledFromMenu(boolean enabled) {
        config.simpleHudHeldItemsEnabled = enabled;
    }

    public static boolean isSimpleHudOffhandEnabled() {
        return config.simpleHudOffhandEnabled;
    }

    public static void setSimpleHudOffhandEnabledFromMenu(boolean enabled) {
        config.simpleHudOffhandEnabled = enabled;
    }

    public static boolean isSimpleHudDurabilityEnabled() {
        return config.simpleHudDurabilityEnabled;
    }

    public static void setSimpleHudDurabilityEnabledFromMenu(boolean enabled) {
        config.simpleHudDurabilityEnabled = enabled;
    }

    public static boolean isSimpleHudBlockCountEnabled() {
        return config.simpleHudBlockCountEnabled;
    }

    public static void setSimpleHudBlockCountEnabledFromMenu(boolean enabled) {
        config.simpleHudBlockCountEnabled = enabled;
    }

    public static boolean isSimpleHudShowNonToolsArmor() {
        return config.simpleHudShowNonToolsArmor;
    }

    public static void setSimpleHudShowNonToolsArmorFromMenu(boolean enabled) {
        config.simpleHudShowNonToolsArmor = enabled;
    }

    public static boolean isFrameTimeLogEnabled() {
        return config.frameTimeLogEnabled;
    }

    public static void setFrameTimeLogEnabledFromMenu(boolean enabled) {
        config.frameTimeLogEnabled = enabled;
        // A header is written on every enable, so each logging session starts with its own header.
        if (enabled) {
            writeFrameLogHeader();
        }
    }

    public static boolean isMouseDiagnosticsEnabled() {
        return config.mouseDiagnosticsEnabled;
    }

    public static void setMouseDiagnosticsEnabledFromMenu(boolean enabled) {
        // The diagnostic sample is reset on both enable and disable, so a new session never mixes
        // in old readings.
        config.mouseDiagnosticsEnabled = enabled;
        resetMouseDiagnosticsSample();
        if (enabled) {
            writeMouseDiagnosticsLogHeader();
        }
    }

    public static int getFrameStutterThresholdMs() {
        // Stored as a double but shown as a rounded int. The setter keeps it within 1 to 1000 ms.
        return (int) Math.round(config.frameStutterThresholdMs);
    }

    public static void setFrameStutterThresholdMsFromMenu(int thresholdMs) {
        config.frameStutterThresholdMs = Math.max(1.0, Math.min(1000.0, thresholdMs));
    }

    public static boolean isTimeOverrideEnabled() {
        return config.timeOverrideEnabled;
    }

    public static void setTimeOverrideEnabledFromMenu(boolean enabled) {
        config.timeOverrideEnabled = enabled;
    }

    public static int getTimeOverrideTicks() {
        return config.timeOverrideTicks;
    }

    public static void setTimeOverrideTicksFromMenu(int ticks) {
        config.timeOverrideTicks = normalizeDayTicks(ticks);
    }

    public static String getTimePreset() {
        // Only these exact tick values map to a name. Any other value reports "custom", so a
        // slider value one tick off a preset shows as custom.
        return switch (config.timeOverrideTicks) {
            case 0 -> "sunrise";
            case 1000 -> "day";
            case 6000 -> "noon";
            case 9000 -> "afternoon";
            case 12000 -> "sunset";
            case 13000 -> "evening";
            case 15000 -> "night";
            case 18000 -> "midnight";
            case 23000 -> "dawn";
            default -> "custom";
        };
    }

    public static void setTimePresetFromMenu(String preset) {
        // Unknown preset names are ignored and keep the current ticks.
        Integer ticks = timePresetTicks(preset);
        if (ticks != null) {
            config.timeOverrideTicks = ticks;
        }
    }

    /**
     * Sets the tick value from either the preset or the slider. The preset wins only if it differs
     * from initialPreset and is a known name. Otherwise the slider ticks are used, after
     * normalizing. Moving only the slider while the preset stays "noon" keeps the slider value.
     */
    public static void setTimeSettingsFromMenu(String preset, int ticks, String initialPreset) {
        Integer presetTicks = timePresetTicks(preset);
        boolean presetChanged = preset != null && !preset.equals(initialPreset);
        if (presetChanged && presetTicks != null) {
            config.timeOverrideTicks = presetTicks;
        } else {
            config.timeOverrideTicks = normalizeDayTicks(ticks);
        }
    }

    public static boolean isClearWeatherEnabled() {
        return config.clearWeatherEnabled;
    }

    public static void setClearWeatherEnabledFromMenu(boolean enabled) {
        config.clearWeatherEnabled = enabled;
    }

    /**
     * Sanitizes before writing so only normalized values are saved. A queued profile switch runs
     * after the save, so edits to the current profile are written first. The request is copied and
     * cleared before switchProfile runs, so it is never replayed by a later save.
     */
    public static void saveFromMenu() {
        sanitizeConfig();
        saveConfig();
        if (pendingProfileSwitch != null) {
            String requested = pendingProfileSwitch;
            pendingProfileSwitch = null;
            switchProfile(requested, false);
        }
    }

    /**
     * Order matters here. Name and store are checked first, then the cooldown, and only then is
     * anything changed. A null name, a missing store or a missing profile map all report
     * INVALID_NAME.
     */
    public static ProfileSaveResult saveNamedProfileFromMenu(String requestedProfileName) {
        String profileName = cleanProfileName(requestedProfileName);
        if (profileName == null || profileStore == null || profileStore.profiles == null) {
            return ProfileSaveResult.INVALID_NAME;
        }
        if (namedProfileSaveCooldownNanosRemaining() > 0) {
            return ProfileSaveResult.COOLDOWN;
        }

        sanitizeConfig();
        // When findProfileName returns a stored name, that spelling becomes the map key, so put
        // replaces that entry.
        String existingName = findProfileName(profileName);
        if (existingName != null) {
            profileName = existingName;
        }

        // The saved profile becomes the active one, so any switch queued from the menu is dropped
        // rather than run on the next save.
        pendingProfileSwitch = null;
        profileStore.profiles.put(profileName, copyConfig(config));
        profileStore.activeProfile = profileName;
        // The cooldown is measured from this timestamp. It is set only after a save succeeds, so
        // INVALID_NAME and COOLDOWN results do not restart it.
        lastNamedProfileSaveNanos = System.nanoTime();
        saveConfig();
        return ProfileSaveResult.SAVED;
    }

    public static int getNamedProfileSaveCooldownSecondsRemaining() {
        long remaining = namedProfileSaveCooldownNanosRemaining();
        if (remaining <= 0) {
            return 0;
        }
        // Rounds up to whole seconds, so any positive remainder shows as at least 1. For example,
        // 1,200,000,000 ns gives (1.2e9 + 1e9 - 1) / 1e9 = 2, and 1 ns gives 1.
        return (int) Math.max(1L, (remaining + TimeUnit.SECONDS.toNanos(1) - 1) / TimeUnit.SECONDS.toNanos(1));
    }

    public static void logPcSpecsFromMenu() {
        Path written;
        try {
            // Any failure, including an Error, is reported as "failed" instead of propagating into
            // the menu.
            written = writePcSpecsLog();
        } catch (Throwable ignored) {
            written = null;
        }

        Minecraft client = Minecraft.getInstance();
        // The result is shown only while a player exists. With no world loaded, the log is still
        // written but nothing is displayed.
        if (client.player != null) {
            String target = written == null ? "failed" : written.toString();
            client.player.sendOverlayMessage(Component.literal("PC specs log " + target));
        }
    }

    public static Long clientTimeOverrideTicks() {
        // Null means no override is active. Callers must handle a null return.
        return config.timeOverrideEnabled ? Long.valueOf(config.timeOverrideTicks) : null;
    }

    public static boolean shouldClearWeatherClientSide() {
        return config.clearWeatherEnabled;
    }

    public static boolean isZoomEnabled() {
        return config.zoomEnabled;
    }

    public static void setZoomEnabledFromMenu(boolean enabled) {
        config.zoomEnabled = enabled;
        // Disabling zoom clears the held-key state and the zoom progress, so re-enabling starts
        // fully unzoomed and the smooth camera is restored.
        if (!enabled) {
            zoomKeyDown = false;
            zoomProgress = 0.0;
            restoreSmoothCamera(Minecraft.getInstance());
        }
    }

    public static int getZoomFactorPercent() {
        return config.zoomFactorPercent;
    }

    public static void setZoomFactorPercentFromMenu(int percent) {
        config.zoomFactorPercent = clamp(percent, 100, 5000);
    }

    public static int getZoomInTimeMs() {
        return config.zoomInTimeMs;
    }

    public static void setZoomInTimeMsFromMenu(int milliseconds) {
        config.zoomInTimeMs = clamp(milliseconds, 0, 3000);
    }

    public static int getZoomOutTimeMs() {
        return config.zoomOutTimeMs;
    }

    public static void setZoomOutTimeMsFromMenu(int milliseconds) {
        config.zoomOutTimeMs = clamp(milliseconds, 0, 3000);
    }

    public static boolean isZoomSmoothTransitionEnabled() {
        return config.zoomSmoothTransitionEnabled;
    }

    public static void setZoomSmoothTransitionEnabledFromMenu(boolean enabled) {
        config.zoomSmoothTransitionEnabled = enabled;
    }

    public static boolean isZoomCinematicCameraEnabled() {
        return config.zoomCinematicCameraEnabled;
    }

    public static void setZoomCinematicCameraEnabledFromMenu(boolean enabled) {
        config.zoomCinematicCameraEnabled = enabled;
        if (!enabled) {
            restoreSmoothCamera(Minecraft.getInstance());
        }
    }

    public static boolean isZoomAffectHandFovEnabled() {
        return config.zoomAffectHandFovEnabled;
    }

    public static void setZoomAffectHandFovEnabledFromMenu(boolean enabled) {
        config.zoomAffectHandFovEnabled = enabled;
    }

    public static boolean isZoomScrollEnabled() {
        return config.zoomScrollEnabled;
    }

    public static void setZoomScrollEnabledFromMenu(boolean enabled) {
        config.zoomScrollEnabled = enabled;
    }

    public static int getZoomScrollStepCount() {
        return config.zoomScrollStepCount;
    }

    public static void setZoomScrollStepCountFromMenu(int steps) {
        config.zoomScrollStepCount = clamp(steps, 1, 50);
    }

    public static int getZoomPerStepPercent() {
        return config.zoomPerStepPercent;
    }

    public static void setZoomPerStepPercentFromMenu(int percent) {
        config.zoomPerStepPercent = clamp(percent, 100, 1000);
    }

    public static int getZoomScrollSmoothnessPercent() {
        return config.zoomScrollSmoothnessPercent;
    }

    public static void setZoomScrollSmoothnessPercentFromMenu(int percent) {
        config.zoomScrollSmoothnessPercent = clamp(percent, 0, 100);
    }

    public static boolean isZoomScrollSmoothTransitionEnabled() {
        return config.zoomScrollSmoothTransitionEnabled;
    }

    public static void setZoomScrollSmoothTransitionEnabledFromMenu(boolean enabled) {
        config.zoomScrollSmoothTransitionEnabled = enabled;
        // Without smooth scroll transitions, the animated step jumps straight to the target step
        // instead of easing toward it.
        if (!enabled) {
            zoomScrollAnimatedStep = zoomScrollStep;
        }
    }

    public static boolean isZoomRememberScrollStepsEnabled() {
        return config.zoomRememberScrollSteps;
    }

    public static void setZoomRememberScrollStepsEnabledFromMenu(boolean enabled) {
        config.zoomRememberScrollSteps = enabled;
    }

    public static boolean isPerspectiveFreelookEnabled() {
        return config.perspectiveFreelookEnabled;
    }

    public static void setPerspectiveFreelookEnabledFromMenu(boolean enabled) {
        config.perspectiveFreelookEnabled = enabled;
        if (!enabled) {
            // Turning the setting off also ends a freelook that is currently active.
            disablePerspectiveFreelook(Minecraft.getInstance(), true);
        }
    }

    public static boolean isPerspectiveNametagEnabled() {
        return config.perspectiveNametagEnabled;
    }

    public static void setPerspectiveNametagEnabledFromMenu(boolean enabled) {
        config.perspectiveNametagEnabled = enabled;
    }

    public static String getActiveProfileName() {
        // Before a profile store exists, the active profile reads as "Default".
        return profileStore == null ? "Default" : profileStore.activeProfile;
    }

    public static String[] getProfileNames() {
        // An absent or empty store still yields one entry, so menus never get an empty list.
        if (profileStore == null || profileStore.profiles == null || profileStore.profiles.isEmpty()) {
            return new String[] { "Default" };
        }
        return profileStore.profiles.keySet().toArray(String[]::new);
    }

    public static void requestProfileSwitchFromMenu(String profileName) {
        // A name that findProfileName does not resolve stores null, which cancels any earlier
        // queued switch.
        pendingProfileSwitch = findProfileName(profileName);
    }

    public static String cycleProfileFromMenu() {
        return cycleProfile();
    }

    public static boolean isPerspectiveFreelookActive() {
        // Needs both the saved setting and the runtime toggle. Turning the setting off hides an
        // active freelook even before the runtime flag is cleared.
        return config.perspectiveFreelookEnabled && perspectiveFreelookEnabled;
    }

    public static boolean isPerspectiveFreelookScrollZoomEnabled() {
        return config.perspectiveFreelookScrollZoomEnabled;
    }

    public static void setPerspectiveFreelookScrollZoomEnabledFromMenu(boolean enabled) {
        config.perspectiveFreelookScrollZoomEnabled = enabled;
    }

    public static boolean areExperimentalFeaturesEnabled() {
        return config.experimentalFeaturesEnabled;
    }

    public static void setExperimentalFeaturesEnabledFromMenu(boolean enabled) {
        config.experimentalFeaturesEnabled = enabled;
        // Turning experimental features off resets the processing engine and stops diagnostic
        // capture, so neither keeps state across a later re-enable.
        if (!enabled) {
            VOICE_PROCESSING_ENGINE.reset();
            VOICE_DIAGNOSTIC_CAPTURE.stop();
        }
    }

    public static boolean isVoiceChatInstalled() {
        // Either mod id counts as an installed voice chat.
        return FabricLoader.getInstance().isModLoaded("voicechat") || FabricLoader.getInstance().isModLoaded("plasmovoice");
    }

    public static String getModVersion() {
        // Falls back to "unknown" when no container is registered under this mod id.
        return FabricLoader.getInstance().getModContainer("garvifen")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    public static boolean isVoiceIncomingEchoEnabled() {
        return config.voiceIncomingEchoEnabled;
    }

    public static boolean isVoiceOutgoingEchoEnabled() {
        return config.voiceOutgoingEchoEnabled;
    }

    public static boolean isVoiceProcessingEnabled() {
        // Reflects settings only. Use isVoiceProcessingActive to also require a connected provider
        // that offers processing.
        return config.experimentalFeaturesEnabled && config.voiceProcessingEnabled;
    }

    public static boolean isVoiceDiagnosticsEnabled() {
        return config.voiceDiagnosticsEnabled;
    }

    public static boolean isVoiceBroadcastHelperEnabled() {
        return config.voiceBroadcastHelperEnabled;
    }

    public static boolean isVoiceBroadcastSafetyEnabled() {
        return config.voiceBroadcastSafetyEnabled;
    }

    public static String getVoiceEchoMode() {
        return config.voiceEchoMode;
    }

    public static int getVoiceEchoSuppressionStrengthPercent() {
        return config.voiceEchoSuppressionStrengthPercent;
    }

    public static String getVoiceEchoStrengthPreset() {
        int value = config.voiceEchoSuppressionStrengthPercent;
        // 45 or below reads as LOW, 90 or above as STRONG, and 46 to 89 as BALANCED. The preset
        // setter writes 40, 100 and 75, so each preset reads back as itself.
        return value <= 45 ? "LOW" : value >= 90 ? "STRONG" : "BALANCED";
    }

    public static VoiceChatMetrics getVoiceChatMetrics() {
        return VOICE_PROCESSING_ENGINE.metrics();
    }

    public static String getVoiceProviderName() {
        return VOICE_PROVIDERS.activeName();
    }

    public static boolean isVoiceProviderConnected() {
        return VOICE_PROVIDERS.isConnected();
    }

    public static boolean isVoiceProcessingActive() {
        // True only when both settings are on and the active provider both offers processing and
        // is connected.
        return config.experimentalFeaturesEnabled && config.voiceProcessingEnabled && VOICE_PROVIDERS.processingAvailable() && VOICE_PROVIDERS.isConnected();
    }

    public static String getVoiceProviderStatus() {
        if (!isVoiceChatInstalled()) {
            return "No supported voice chat mod detected";
        }
        if (!VOICE_PROVIDERS.processingAvailable()) {
            return "Detected — PCM processing is not available yet";
        }
        return isVoiceProviderConnected() ? "Connected" : "Waiting for connection";
    }

    public static void setVoiceEchoModeFromMenu(String mode) {
        config.voiceEchoMode = normalizeVoiceEchoMode(mode);
    }

    public static void setVoiceEchoSuppressionStrengthPercentFromMenu(int strength) {
        config.voiceEchoSuppressionStrengthPercent = clamp(strength, 0, 100);
    }

    public static void setVoiceEchoStrengthPresetFromMenu(String preset) {
        // Any string other than LOW or STRONG, including null, selects the BALANCED value 75.
        config.voiceEchoSuppressionStrengthPercent = "LOW".equals(preset) ? 40 : "STRONG".equals(preset) ? 100 : 75;
    }

    public static void setVoiceIncomingEchoEnabledFromMenu(boolean enabled) {
        config.voiceIncomingEchoEnabled = enabled;
    }

    public static void setVoiceOutgoingEchoEnabledFromMenu(boolean enabled) {
        config.voiceOutgoingEchoEnabled = enabled;
    }

    public static void setVoiceProcessingEnabledFromMenu(boolean enabled) {
        config.voiceProcessingEnabled = enabled;
    }

    public static void setVoiceDiagnosticsEnabledFromMenu(boolean enabled) {
        config.voiceDiagnosticsEnabled = enabled;
    }

    public static void setVoiceBroadcastHelperEnabledFromMenu(boolean enabled) {
        config.voiceBroadcastHelperEnabled = enabled;
    }

    public static void setVoiceBroadcastSafetyEnabledFromMenu(boolean enabled) {
        config.voiceBroadcastSafetyEnabled = enabled;
    }

    public static void registerVoiceProvider(VoiceChatProvider provider) {
        // activeName() must not return null, because it is the receiver of equals below.
        // Diagnostic capture is stopped only when registering changes which provider is active.
        String before = VOICE_PROVIDERS.activeName();
        VOICE_PROVIDERS.register(provider);
        if (!before.equals(VOICE_PROVIDERS.activeName())) {
            VOICE_DIAGNOSTIC_CAPTURE.stop();
        }
    }

    public static void refreshVoiceProviders() {
        // Same rule as registration: capture stops only when the refresh changes the active
        // provider's name.
        String before = VOICE_PROVIDERS.activeName();
        VOICE_PROVIDERS.refresh();
        if (!before.equals(VOICE_PROVIDERS.activeName())) {
            VOICE_DIAGNOSTIC_CAPTURE.stop();
        }
    }

}
