package dev.garvifen;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import dev.garvifen.voicechat.EchoMode;
import dev.garvifen.voicechat.VoiceDiagnosticCapture;
import dev.garvifen.voicechat.VoiceProcessingEngine;
import dev.garvifen.voicechat.VoiceProviderRegistry;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;

public class GarviFenClient implements ClientModInitializer {
    private static Config config = new Config();
    private static Path voiceCaptureDirectory;

    private static boolean zoomKeyDown;
    private static float perspectivePitch;
    private static float perspectiveYaw;
    private static double perspectiveCameraDistance = 4.0;

    private static double zoomProgress;
    private static int zoomScrollStep;
    private static float cachedZoomFovDivisor = 1.0F;
    private static long mouseSampleStartNanos;
    private static long mouseLastEventNanos;
    private static double mouseLastX;
    private static double mouseLastY;
    private static boolean mouseHasLastPosition;
    private static int mouseEventsThisSecond;
    private static int activeMouseEventsThisSecond;
    private static double mousePixelsThisSecond;
    private static double mouseMaxEventGapMs;
    private static final VoiceProcessingEngine VOICE_PROCESSING_ENGINE = new VoiceProcessingEngine();
    private static final VoiceProviderRegistry VOICE_PROVIDERS = new VoiceProviderRegistry(VOICE_PROCESSING_ENGINE);
    private static final VoiceDiagnosticCapture VOICE_DIAGNOSTIC_CAPTURE = new VoiceDiagnosticCapture();

    public static void setVoiceChatConnected(boolean connected) {
        // Providers are refreshed on both connect and disconnect. Only a disconnect drops engine
        // state and ends a running capture, so nothing stale carries into the next session.
        VOICE_PROVIDERS.refresh();
        if (!connected) {
            VOICE_PROCESSING_ENGINE.reset();
            VOICE_DIAGNOSTIC_CAPTURE.stop();
        }
    }

    /**
     * Incoming audio is kept as the echo reference for the microphone path. It is recorded for
     * diagnostics even when processing is off, so a capture still holds the far-end signal.
     */
    public static void processVoiceIncoming(UUID sender, short[] audio) {
        if (!config.experimentalFeaturesEnabled) return;
        // The engine metrics are passed with each reference block so that every recorded chunk
        // carries the metrics current at that moment.
        VOICE_DIAGNOSTIC_CAPTURE.recordReference(audio, VOICE_PROCESSING_ENGINE.metrics());
        if (config.voiceProcessingEnabled) {
            VOICE_PROCESSING_ENGINE.submitRenderReference(
                    sender,
                    audio,
                    EchoMode.valueOf(normalizeVoiceEchoMode(config.voiceEchoMode)),
                    config.voiceIncomingEchoEnabled,
                    config.voiceEchoSuppressionStrengthPercent);
        }
    }

    public static void processVoiceOutgoing(short[] audio) {
        if (!config.experimentalFeaturesEnabled) return;
        // The snapshot is taken before processCapture runs, so the recorded pair sets the
        // microphone input as it arrived beside the buffer after processing.
        short[] rawCapture = VOICE_DIAGNOSTIC_CAPTURE.snapshotRawMicrophone(audio);
        if (config.voiceProcessingEnabled) {
            VOICE_PROCESSING_ENGINE.processCapture(
                    audio,
                    EchoMode.valueOf(normalizeVoiceEchoMode(config.voiceEchoMode)),
                    config.voiceOutgoingEchoEnabled,
                    config.voiceEchoSuppressionStrengthPercent);
        }
        VOICE_DIAGNOSTIC_CAPTURE.recordMicrophonePair(rawCapture, audio, VOICE_PROCESSING_ENGINE.metrics());
    }

    public static float getPerspectivePitch() {
        return perspectivePitch;
    }

    public static float getPerspectiveYaw() {
        return perspectiveYaw;
    }

    public static boolean handlePerspectiveTurn(double cursorDeltaX, double cursorDeltaY) {
        if (!isPerspectiveFreelookActive()) {
            return false;
        }

        // Each cursor unit turns the camera 0.15 degrees, so 100 units of movement gives 15
        // degrees. Pitch is clamped to ±90 so the camera cannot flip past straight up or down.
        perspectivePitch = Mth.clamp(
                (float) (perspectivePitch + cursorDeltaY * 0.15),
                -90.0F,
                90.0F);
        // Yaw is left unbounded because angles wrap naturally.
        perspectiveYaw += (float) (cursorDeltaX * 0.15);
        // Returning true tells the caller the turn was consumed by freelook and must not rotate
        // the player.
        return true;
    }

    public static float perspectiveCameraDistanceOffset() {
        // Offset relative to the default third-person camera distance of 4 blocks
        return isPerspectiveFreelookActive()
                ? (float) (perspectiveCameraDistance - 4.0)
                : 0.0F;
    }

    public static float zoomFovDivisor() {
        // Progress and scroll step advance on every call, so this is expected to run once per
        // frame.
        updateZoomProgress();
        updateZoomScrollStep();
        if (!config.zoomEnabled || isPerspectiveFreelookActive() || zoomProgress <= 0.001) {
            // The cache is reset here too, so the sensitivity multiplier falls back to 1 whenever
            // zoom is not applied.
            cachedZoomFovDivisor = 1.0F;
            return 1.0F;
        }

        double eased = config.zoomSmoothTransitionEnabled ? smoothStep(zoomProgress) : zoomProgress;
        double targetFactor = currentZoomFactor();
        // This interpolates from no zoom toward the target factor. With factor 4 and eased 0.5 the
        // divisor is 1 + 3 × 0.5 = 2.5. The lower bound of 0.8 lets a factor below 1 widen the
        // view slightly.
        cachedZoomFovDivisor = (float) clamp(1.0 + (targetFactor - 1.0) * eased, 0.8, 50.0);
        return cachedZoomFovDivisor;
    }

    public static boolean handleZoomScroll(double amount) {
        if (amount == 0.0) {
            // Returning false leaves the scroll to the game, for example for hotbar selection.
            return false;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || currentScreen(client) != null) {
            return false;
        }

        if (isPerspectiveFreelookActive()) {
            if (!config.perspectiveFreelookScrollZoomEnabled) {
                return false;
            }
            // Scrolling down (a negative amount) moves the camera one block farther out. Distance
            // stays between 1 and 64 blocks.
            double direction = amount < 0.0 ? 1.0 : -1.0;
            perspectiveCameraDistance = clamp(
                    perspectiveCameraDistance + direction,
                    1.0,
                    64.0);
            return true;
        }

        if (!config.zoomEnabled || !config.zoomScrollEnabled) {
            return false;
        }

        // Zoom scrolling only applies while the zoom key is held. Otherwise the wheel keeps its
        // normal behaviour.
        if (!zoomKeyDown) {
            return false;
        }

        int direction = amount > 0.0 ? 1 : -1;
        // The step is bounded symmetrically by the configured count. For example, a count of 5
        // allows -5 to 5.
        zoomScrollStep = clamp(zoomScrollStep + direction, -config.zoomScrollStepCount, config.zoomScrollStepCount);
        return true;
    }

    public static double zoomLookSensitivityMultiplier() {
        // This reads the divisor cached by the last zoomFovDivisor call instead of recomputing it,
        // so it lags that call by at most one update.
        if (!config.zoomEnabled || !zoomKeyDown || Math.abs(cachedZoomFovDivisor - 1.0F) <= 0.001F) {
            return 1.0;
        }
        // Look speed scales inversely with magnification. A divisor of 4 gives 0.25, clamped to
        // 0.05–4.
        return clamp(1.0 / cachedZoomFovDivisor, 0.05, 4.0);
    }

    public static boolean shouldForcePerspectiveNametag(Avatar avatar) {
        if (!config.perspectiveNametagEnabled || avatar == null) {
            return false;
        }

        Minecraft client = Minecraft.getInstance();
        // The forced nametag applies only to the local player in a third-person view with the HUD
        // shown. It is skipped when the player is invisible to themselves or has passengers.
        return client.player != null
                && avatar == client.player
                && !isHudHidden(client)
                && client.options != null
                && client.options.getCameraType() != CameraType.FIRST_PERSON
                && !avatar.isInvisibleTo(client.player)
                && !((Entity) avatar).isVehicle();
    }

    public static void recordMouseMove(double x, double y) {
        if (!config.mouseDiagnosticsEnabled) {
            return;
        }

        long now = System.nanoTime();
        // A zero start time marks "no sample yet". The first event only seeds the baseline and is
        // not counted, so the first gap and distance come from a real pair of events.
        if (mouseSampleStartNanos == 0L) {
            mouseSampleStartNanos = now;
            mouseLastEventNanos = now;
            mouseLastX = x;
            mouseLastY = y;
            mouseHasLastPosition = true;
            return;
        }

        mouseEventsThisSecond++;
        if (mouseLastEventNanos != 0L) {
            // The gap is converted from nanoseconds to milliseconds. For example, 8,000,000 ns
            // becomes 8.0 ms.
            mouseMaxEventGapMs = Math.max(mouseMaxEventGapMs, (now - mouseLastEventNanos) / 1_000_000.0);
        }
        mouseLastEventNanos = now;

        if (mouseHasLastPosition) {
            double distance = Math.hypot(x - mouseLastX, y - mouseLastY);
            // Events without movement still count toward the total but not toward active events or
            // distance.
            if (distance > 0.0) {
                activeMouseEventsThisSecond++;
                mousePixelsThisSecond += distance;
            }
        }
        mouseLastX = x;
        mouseLastY = y;
        mouseHasLastPosition = true;

        // A sample is published once at least one second has passed since the sample started.
        if (now - mouseSampleStartNanos >= 1_000_000_000L) {
            publishMouseDiagnosticsSample(now);
        }
    }

    public static void applyClientSkyOverride(long ticks, SkyRenderState state) {
        float skyAngle = clientSkyAngleRadians(ticks);
        state.sunAngle = skyAngle;
        // The moon is kept half a turn (π radians) opposite the sun.
        state.moonAngle = skyAngle + (float) Math.PI;
        state.starAngle = skyAngle;
        state.starBrightness = clientStarBrightness(ticks);
        state.skyColor = clientSkyColor(ticks);
        state.shouldRenderDarkDisc = false;
        if (shouldClearWeatherClientSide()) {
            state.rainBrightness = 1.0F;
        }
    }

    public static int clientSkyDarken(long ticks) {
        // This maps daylight 1.0 to 0 and 0.0 to 11. Half daylight gives round(5.5) = 6.
        return Math.round((1.0F - clientDaylightFactor(ticks)) * 11.0F);
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> garviFenTree() {
        // Some subcommands are registered under two names (frametime/frames, mouse/mousediag,
        // profile/profiles) with identical handlers. The bare command shows status.
        return ClientCommands.literal("zfdutils")
                .executes(context -> showStatus(context.getSource()))
                .then(ClientCommands.literal("status").executes(context -> showStatus(context.getSource())))
                .then(pingTree("ping"))
                .then(keepCrouchTree("crouch"))
                .then(flySpeedTree("flyspeed"))
                .then(frameTimeTree("frametime"))
                .then(frameTimeTree("frames"))
                .then(mouseDiagnosticsTree("mouse"))
                .then(mouseDiagnosticsTree("mousediag"))
                .then(timeTree("time"))
                .then(weatherTree("weather"))
                .then(zoomTree("zoom"))
                .then(profileTree("profile"))
                .then(profileTree("profiles"))
                .then(entityHiderTree("entityhider"));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> voiceCaptureTree(String root) {
        return ClientCommands.literal(root)
                .executes(context -> showVoiceCaptureStatus(context.getSource()))
                .then(ClientCommands.literal("status").executes(context -> showVoiceCaptureStatus(context.getSource())))
                .then(ClientCommands.literal("start")
                        .executes(context -> startVoiceCapture(context.getSource(), 120))
                        .then(ClientCommands.argument("seconds", IntegerArgumentType.integer(5, 300))
                                .executes(context -> startVoiceCapture(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "seconds")))))
                .then(ClientCommands.literal("stop").executes(context -> stopVoiceCapture(context.getSource())));
    }

    private static int showVoiceCaptureStatus(FabricClientCommandSource source) {
        if (!config.experimentalFeaturesEnabled) {
            send(source, "ZFD Voice (Beta) is disabled. Enable experimental features in ZFD Utilities Settings first.");
            return 0;
        }
        send(
                source,
                "ZFD Voice diagnostics: live metrics " + onOff(config.voiceDiagnosticsEnabled)
                        + ", provider " + getVoiceProviderName() + ' ' + (isVoiceProviderConnected() ? "connected" : "not connected")
                        + ", local audio capture " + (VOICE_DIAGNOSTIC_CAPTURE.isRecording() ? "recording" : "off")
                        + ". Use /zfdvoice start only after voice chat reconnects.");
        return 1;
    }

    private static int startVoiceCapture(FabricClientCommandSource source, int seconds) {
        if (!config.experimentalFeaturesEnabled) {
            send(source, "ZFD Voice (Beta) is disabled. Enable experimental features in ZFD Utilities Settings first.");
            return 0;
        }
        // The directory is only set once the client has finished starting, so it must be checked
        // before any file work.
        if (voiceCaptureDirectory == null) {
            send(source, "ZFD Voice diagnostic capture is unavailable before the client finishes starting.");
            return 0;
        }
        if (!isVoiceProviderConnected()) {
            send(source, "ZFD Voice diagnostic capture is waiting for the voice-chat connection. Rejoin or wait for Simple Voice Chat to reconnect, then use /zfdvoice start.");
            return 0;
        }

        try {
            Path savedTo = VOICE_DIAGNOSTIC_CAPTURE.start(voiceCaptureDirectory, getVoiceProviderName(), seconds);
            send(source, "ZFD Voice diagnostic capture started for up to " + seconds + " seconds. Audio is recorded locally for AEC testing: " + savedTo);
            return 1;
        } catch (IOException exception) {
            send(source, "ZFD Voice diagnostic capture could not start: " + exception.getMessage());
            return 0;
        }
    }

    private static int stopVoiceCapture(FabricClientCommandSource source) {
        // Stopping while idle returns 0, so callers can tell that no capture was running.
        if (!VOICE_DIAGNOSTIC_CAPTURE.isRecording()) {
            send(source, "ZFD Voice diagnostic capture is not recording.");
            return 0;
        }

        VOICE_DIAGNOSTIC_CAPTURE.stop();
        send(source, "ZFD Voice diagnostic capture stopped. Files are being finalized locally.");
        return 1;
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> profileTree(String root) {
        return ClientCommands.literal(root)
                .executes(context -> showProfiles(context.getSource()))
                .then(ClientCommands.literal("list").executes(context -> showProfiles(context.getSource())))
                .then(ClientCommands.literal("cycle").executes(context -> {
                    String selected = cycleProfile();
                    send(context.getSource(), "Settings profile switched to " + selected + '.');
                    return 1;
                }))
                .then(ClientCommands.literal("switch")
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                .executes(context -> switchProfileCommand(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(ClientCommands.literal("save")
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                .executes(context -> saveProfileCommand(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(ClientCommands.literal("delete")
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                .executes(context -> deleteProfileCommand(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "name")))));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> pingTree(String root) {
        return ClientCommands.literal(root)
                .executes(context -> {
                    send(context.getSource(), "Ping display is " + onOff(config.pingDisplayEnabled) + "; tab ping mode is " + normalizedTabPingMode() + '.');
                    return 1;
                })
                .then(ClientCommands.literal("on").executes(context -> setPing(context.getSource(), true)))
                .then(ClientCommands.literal("off").executes(context -> setPing(context.getSource(), false)))
                .then(ClientCommands.literal("toggle").executes(context -> setPing(context.getSource(), !config.pingDisplayEnabled)))
                .then(ClientCommands.literal("counts").executes(context -> showPingCounts(context.getSource())))
                .then(ClientCommands.literal("summary").executes(context -> showPingCounts(context.getSource())))
                .then(ClientCommands.literal("tab")
                        .executes(context -> showTabPingPosition(context.getSource()))
                        .then(ClientCommands.literal("names")
                                .executes(context -> setTabPingNextToNames(context.getSource(), true)))
                        .then(ClientCommands.literal("name")
                                .executes(context -> setTabPingNextToNames(context.getSource(), true)))
                        .then(ClientCommands.literal("both")
                                .executes(context -> setTabPingMode(context.getSource(), "both")))
                        .then(ClientCommands.literal("icon")
                                .executes(context -> setTabPingNextToNames(context.getSource(), false)))
                        .then(ClientCommands.literal("right")
                                .executes(context -> setTabPingNextToNames(context.getSource(), false))));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> pingCountsTree(String root) {
        return ClientCommands.literal(root).executes(context -> showPingCounts(context.getSource()));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> zfdPingTree(String root) {
        return ClientCommands.literal(root)
                .executes(context -> {
                    Minecraft client = Minecraft.getInstance();
                    if (client.getConnection() == null || client.player == null) {
                        send(context.getSource(), "ZFD Utilities: your ping is unavailable while disconnected.");
                        return 1;
                    }

                    // A negative ping means no measurement is available yet.
                    int ping = currentPing(client);
                    send(context.getSource(), ping < 0
                            ? "ZFD Utilities: your ping is calculating..."
                            : "ZFD Utilities - Your ping: " + ping + " ms");
                    return 1;
                })
                .then(ClientCommands.argument("player", StringArgumentType.word())
                        .suggests((context, builder) -> suggestPingPlayers(builder))
                        .executes(context -> showPlayerPing(
                                context.getSource(),
                                StringArgumentType.getString(context, "player"))));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> keepCrouchTree(String root) {
        return ClientCommands.literal(root)
                .executes(context -> setKeepCrouch(context.getSource(), !config.keepCrouchEnabled))
                .then(ClientCommands.literal("on").executes(context -> setKeepCrouch(context.getSource(), true)))
                .then(ClientCommands.literal("off").executes(context -> setKeepCrouch(context.getSource(), false)))
                .then(ClientCommands.literal("toggle").executes(context -> setKeepCrouch(
                        context.getSource(),
                        !config.keepCrouchEnabled)));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> flySpeedTree(String root) {
        return ClientCommands.literal(root)
                .executes(context -> {
                    send(context.getSource(), "Fly speed is " + config.flySpeedMultiplier + "x. Use /flyspeed <1-1000> or /flyspeed reset.");
                    return 1;
                })
                .then(ClientCommands.argument("multiplier", IntegerArgumentType.integer(1, 1000))
                        .executes(context -> setFlySpeed(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "multiplier"))))
                .then(ClientCommands.literal("reset").executes(context -> setFlySpeed(context.getSource(), 1)));
    }
}
