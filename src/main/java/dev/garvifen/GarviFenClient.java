/*
 * Client-side Fabric entry point that keeps one live settings object in static state and exposes
 * it three ways: public static getters and setters for other client code, Brigadier client
 * commands, and key mappings polled at the end of every client tick. Settings are read from JSON
 * at start-up, sanitized, mirrored into a named profile store, and written back through
 * temp-file-then-move saves that keep a backup of the last readable file. Per-frame work
 * (frame-time sampling, GC deltas, zoom easing and HUD drawing) runs from the HUD render callback,
 * and CSV log lines are appended on one background thread. Voice-chat hooks pass audio to a
 * processing engine and a diagnostic capture only while experimental features are on.
 */
package dev.garvifen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import dev.garvifen.voicechat.DetectedVoiceChatProvider;
import dev.garvifen.voicechat.EchoMode;
import dev.garvifen.voicechat.VoiceChatMetrics;
import dev.garvifen.voicechat.VoiceChatProvider;
import dev.garvifen.voicechat.VoiceDiagnosticCapture;
import dev.garvifen.voicechat.VoiceProcessingEngine;
import dev.garvifen.voicechat.VoiceProviderRegistry;
import org.lwjgl.glfw.GLFW;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.debugchart.LocalSampleLogger;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Holds client state in static fields. Menu setters edit the live config directly. Changes are
 * written to disk only by saveFromMenu and saveNamedProfileFromMenu.
 *
 * Registers the client commands. Every handler reads and writes the shared static config, and most
 * setters save it immediately.
 */
public class GarviFenClient implements ClientModInitializer {

	/**
	 * Serialized shape of the profiles file: the active profile's name plus an insertion-ordered
	 * map from profile name to a full settings snapshot, so cycling follows the order in which
	 * profiles were added.
	 */
	private static class ProfileStore {
		String activeProfile = DEFAULT_PROFILE_NAME;
		LinkedHashMap<String, Config> profiles = new LinkedHashMap<>();
	}

	/**
	 * Result of one ping survey. categories holds one count per PING_CATEGORY_LABELS entry,
	 * unknown counts Java-named players with no usable latency, and total counts every Java-named
	 * player. Each lowest or highest pair holds a null name and -1 ping when no player had a known
	 * ping.
	 */
	private record PingCounts(int[] categories, int unknown, int total, String lowestName, int lowestPing,
			String highestName, int highestPing) {}

	/**
	 * Pretty-printed Gson instance used to read and write the config and profile files, and also
	 * to deep-copy Config objects through a JSON tree.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Base flying speed that the configured multiplier scales: 10x gives 0.5, and the 1000x cap
	 * gives 50.
	 */
	private static final float VANILLA_FLY_SPEED = 0.05F;
	private static final int MAX_FLYSPEED_MULTIPLIER = 1000;
	private static final String TAB_PING_ICON = "icon";
	private static final String TAB_PING_NAMES = "names";
	private static final String TAB_PING_BOTH = "both";

	/**
	 * Labels are index-aligned with PING_CATEGORY_COLORS and with the bucket numbers from
	 * pingCategory. The ranges in the text match the cut-offs in pingColor and pingCategory, so a
	 * change to one of them means changing all three.
	 */
	private static final String[] PING_CATEGORY_LABELS = new String[] {
		"Light green (0-39 ms)",
		"Green (40-75 ms)",
		"Yellow (76-150 ms)",
		"Orange (151-250 ms)",
		"Red (251+ ms)"
	};

	private static final int[] PING_CATEGORY_COLORS = new int[] {
		0x55FF55,
		0x00AA00,
		0xFFFF55,
		0xFFAA00,
		0xFF5555
	};
	/**
	 * Number of client ticks a HUD ping survey stays cached before collectPingCounts walks the
	 * player list again.
	 */
	private static final int PING_COUNTS_CACHE_TICKS = 20;
	/**
	 * Ticks the entity-hider key must be held before the long press toggles the ping display
	 * instead of the hider.
	 */
	private static final int PING_TOGGLE_HOLD_TICKS = 100;
	/**
	 * Size of the frame-time ring buffer. It equals FRAME_GRAPH_WIDTH, so the graph draws exactly
	 * one column per stored sample.
	 */
	private static final int FRAME_TIME_SAMPLE_COUNT = 160;
	/**
	 * Spike threshold restored when a loaded config holds zero or a negative threshold.
	 */
	private static final double DEFAULT_FRAME_STUTTER_THRESHOLD_MS = 25.0;
	/**
	 * CSV header written once into a new frame-time log. The column order must match the line that
	 * logFrameSpike builds.
	 */
	private static final String FRAME_TIME_LOG_HEADER = "epoch_ms,frame_ms,rolling_avg_ms,rolling_worst_ms,gc_count_delta,gc_time_delta_ms,used_memory_mb,total_memory_mb,screen,world_loaded,server,vsync,max_fps\n";
	/**
	 * Header for the mouse diagnostics CSV. Its columns must stay in the order that
	 * logMouseDiagnosticsSample appends values, where four option columns come from one combined
	 * string.
	 */
	private static final String MOUSE_DIAGNOSTICS_LOG_HEADER = "epoch_ms,mouse_events_per_second,active_mouse_events_per_second,mouse_pixels_per_second,max_mouse_event_gap_ms,frame_spikes_per_second,worst_frame_ms,latest_frame_ms,rolling_avg_ms,rolling_worst_ms,gc_count_delta,gc_time_delta_ms,screen,world_loaded,server,raw_input,fullscreen,vsync,max_fps,diagnosis\n";
	/**
	 * Single worker thread that runs all CSV appends in order, so the render thread never waits on
	 * disk. Being a daemon thread, it does not keep the JVM running, and shutdownFrameLogWorker
	 * drains it when the client stops.
	 */
	private static final ExecutorService FRAME_LOG_EXECUTOR = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "ZFD Utilities Frame Log");
		thread.setDaemon(true);
		return thread;
	});
	private static final int DEFAULT_SIMPLE_HUD_COLOR = 0xFFFFFF;
	private static final String SIMPLE_HUD_ALIGN_LEFT = "left";
	private static final String SIMPLE_HUD_ALIGN_RIGHT = "right";
	/**
	 * Default zoom of 400 percent, which zoomFovDivisor turns into a field-of-view divisor of 4.
	 */
	private static final int DEFAULT_ZOOM_FACTOR_PERCENT = 400;
	private static final int DEFAULT_ZOOM_SMOOTHNESS = 12;
	/**
	 * Bounds for the divisor applied to the field of view. Values below 1 widen the view, so
	 * scrolling out can zoom slightly past the normal view.
	 */
	private static final double MIN_ZOOM_FOV_DIVISOR = 0.8;
	private static final double MAX_ZOOM_FOV_DIVISOR = 50.0;
	/**
	 * Freelook camera distance range in blocks. Scrolling moves the camera one block per notch
	 * between these limits, and each activation starts again from the default of 4.
	 */
	private static final double MIN_PERSPECTIVE_CAMERA_DISTANCE = 1.0;
	private static final double DEFAULT_PERSPECTIVE_CAMERA_DISTANCE = 4.0;
	private static final double MAX_PERSPECTIVE_CAMERA_DISTANCE = 64.0;
	private static final int LEFT_ALT_KEY = GLFW.GLFW_KEY_LEFT_ALT;
	private static final String DEFAULT_PROFILE_NAME = "Default";
	private static final String GAMEPLAY_PROFILE_NAME = "Gameplay";
	private static final String RECORDING_PROFILE_NAME = "Recording";
	private static final String VANILLA_PROFILE_NAME = "Vanilla";
	/**
	 * Minimum gap between two named profile saves. It is measured with System.nanoTime, so
	 * wall-clock changes do not affect it.
	 */
	private static final long NAMED_PROFILE_SAVE_COOLDOWN_NANOS = TimeUnit.SECONDS.toNanos(5L);
	/**
	 * Key mapping category under which every key registered by this class is listed.
	 */
	private static final KeyMapping.Category ZFD_KEY_CATEGORY = KeyMapping.Category.register(
		Identifier.fromNamespaceAndPath("garvifen", "garvifen")
	);
	/**
	 * Preset times of day in ticks within a 24000-tick day. getTimePreset, timePresetTicks and the
	 * time command tree all use these same values.
	 */
	private static final int DAY_TICKS = 1_000;
	private static final int NOON_TICKS = 6_000;
	private static final int AFTERNOON_TICKS = 9_000;
	private static final int SUNSET_TICKS = 12_000;
	private static final int EVENING_TICKS = 13_000;
	private static final int NIGHT_TICKS = 15_000;
	private static final int MIDNIGHT_TICKS = 18_000;
	private static final int DAWN_TICKS = 23_000;
	private static final int SUNRISE_TICKS = 0;
	private static final int FULL_DAY_TICKS = 24_000;
	/**
	 * Float value of two pi, used to convert between sky-angle fractions and radians.
	 */
	private static final float TWO_PI = 6.2831855F;
	/**
	 * The single live settings object that every feature reads. A profile switch replaces it with
	 * a copy, so code must not keep a reference to an older instance.
	 */
	private static Config config = new Config();
	/**
	 * Resolved in onInitializeClient. While these paths are null, the save methods return without
	 * writing.
	 */
	private static Path configPath;
	private static Path configBackupPath;
	private static Path profilesPath;
	private static Path profilesBackupPath;
	/**
	 * Null until loadProfiles runs. Profile helpers treat a null store as holding only the Default
	 * profile.
	 */
	private static ProfileStore profileStore;
	/**
	 * Profile picked in the menu but not applied until saveFromMenu, so the menu's edits are saved
	 * into the current profile first.
	 */
	private static String pendingProfileSwitch;
	/**
	 * Long.MIN_VALUE marks that no named profile has been saved yet, which turns the cooldown off.
	 */
	private static long lastNamedProfileSaveNanos = Long.MIN_VALUE;
	/**
	 * Set in onInitializeClient. The log writers and capture start return early or refuse while
	 * these paths are null.
	 */
	private static Path frameLogPath;

	private static Path mouseDiagnosticsLogPath;
	private static Path pcSpecsLogPath;
	private static Path voiceCaptureDirectory;

	/**
	 * Keep-crouch tracking. preserveSneakInScreen records whether the player was sneaking when a
	 * screen opened. inScreenWhileKeepingCrouch records whether the previous tick had a screen
	 * open. holdingSneak is set whenever this code forces the sneak key down.
	 */
	private static boolean holdingSneak;
	private static boolean preserveSneakInScreen;
	private static boolean inScreenWhileKeepingCrouch;
	/**
	 * Incremented once per client tick. It paces the once-a-second fly speed check and sets the
	 * age of the ping survey cache.
	 */
	private static int tickCounter;

	private static KeyMapping entityHiderKey;
	/**
	 * Press state for the entity-hider key: whether it was down on the last tick, how many ticks
	 * it has been held, and whether the long-press action has already fired during this hold.
	 */
	private static boolean entityHiderKeyDown;
	private static int entityHiderHoldTicks;
	private static boolean entityHiderLongPressHandled;

	private static KeyMapping frameTimeGraphKey;
	private static KeyMapping frameTimeLogKey;
	private static KeyMapping mouseDiagnosticsKey;
	private static KeyMapping simpleHudKey;
	/**
	 * Down state of the simple HUD key on the last tick, so that holding the key toggles the HUD
	 * only once.
	 */
	private static boolean simpleHudKeyDown;
	private static KeyMapping pingDisplayKey;
	private static KeyMapping pingCategorySummaryKey;
	private static KeyMapping keepCrouchKey;
	private static KeyMapping playScreenFoldersKey;
	private static KeyMapping timeOverrideKey;
	private static KeyMapping clearWeatherKey;
	private static KeyMapping zoomKey;

	/**
	 * Whether the zoom key was down on the last tick. Zoom easing, scroll steps and look
	 * sensitivity all read it.
	 */
	private static boolean zoomKeyDown;
	private static KeyMapping perspectiveToggleKey;
	private static KeyMapping perspectiveNametagKey;
	private static KeyMapping cycleProfileKey;
	/**
	 * Freelook state: the camera type to restore afterwards, the detached camera's pitch and yaw
	 * in degrees, and its distance from the player.
	 */
	private static boolean perspectiveFreelookActive;
	private static CameraType perspectiveBefore = CameraType.FIRST_PERSON;
	private static float perspectivePitch;
	private static float perspectiveYaw;
	private static double perspectiveCameraDistance = DEFAULT_PERSPECTIVE_CAMERA_DISTANCE;

	/**
	 * Zoom animation state. Progress runs from 0 (no zoom) to 1 (full zoom). The scroll step is
	 * the integer target set by the wheel, and the animated step eases toward it.
	 * cachedZoomFovDivisor keeps the last divisor for scaling look sensitivity.
	 */
	private static double zoomProgress;
	private static int zoomScrollStep;
	private static double zoomScrollAnimatedStep = 0.0;
	private static double zoomScrollAnimationStartStep = 0.0;
	private static int zoomScrollAnimationTargetStep = 0;
	private static float cachedZoomFovDivisor = 1.0f;
	/**
	 * A value of 0 in either timestamp means the first update has not happened yet, which makes
	 * the updaters initialize instead of animating.
	 */
	private static long lastZoomNanos;
	private static long zoomScrollAnimationStartNanos;
	/**
	 * Set while zoom has turned on the game's smooth camera. previousSmoothCamera holds the
	 * player's own setting so it can be put back.
	 */
	private static boolean zoomSmoothCameraApplied;
	private static boolean previousSmoothCamera;
	/**
	 * Ring buffer of recent frame durations. frameTimeIndex is the next slot to write, and
	 * frameTimeCount grows to the buffer length and then stays there.
	 */
	private static final double[] frameTimesMs = new double[FRAME_TIME_SAMPLE_COUNT];
	private static int frameTimeIndex;
	private static int frameTimeCount;
	private static long lastFrameTimeNanos;
	/**
	 * -1 means there is no GC baseline yet, so the first snapshot reports deltas of zero.
	 */
	private static long lastGcCollectionCount = -1L;
	private static long lastGcCollectionTimeMs = -1L;
	/**
	 * GC collections and collection milliseconds added since the previous frame. Each log line
	 * carries these values.
	 */
	private static long latestGcCollectionDelta;
	private static long latestGcTimeDeltaMs;
	/**
	 * Counters for the current mouse sample. A sample runs from mouseSampleStartNanos until the
	 * first mouse event that arrives at least one second later.
	 */
	private static long mouseSampleStartNanos;
	private static long mouseLastEventNanos;
	private static double mouseLastX;
	private static double mouseLastY;
	private static boolean mouseHasLastPosition;
	private static int mouseEventsThisSecond;
	private static int activeMouseEventsThisSecond;
	private static double mousePixelsThisSecond;
	private static double mouseMaxEventGapMs;
	private static int mouseFrameSpikesThisSecond;
	private static double mouseWorstFrameMsThisSecond;
	/**
	 * Totals of the last finished mouse sample, shown by the status command.
	 */
	private static int latestMouseEventsPerSecond;
	private static int latestActiveMouseEventsPerSecond;
	private static double latestMousePixelsPerSecond;
	private static double latestMouseMaxEventGapMs;
	private static int latestMouseFrameSpikesPerSecond;
	private static double latestMouseWorstFrameMs;

	/**
	 * Last ping survey. Its tick field starts one cache period back, so the first HUD call always
	 * takes a fresh survey.
	 */
	private static PingCounts cachedPingCounts;
	/**
	 * Shared voice processing engine. The provider registry receives it when the registry is
	 * constructed.
	 */
	private static final VoiceProcessingEngine VOICE_PROCESSING_ENGINE = new VoiceProcessingEngine();
	private static final VoiceProviderRegistry VOICE_PROVIDERS = new VoiceProviderRegistry(VOICE_PROCESSING_ENGINE);
	private static final VoiceDiagnosticCapture VOICE_DIAGNOSTIC_CAPTURE = new VoiceDiagnosticCapture();
	private static int cachedPingCountsTick = -PING_COUNTS_CACHE_TICKS;

	@Override
	public void onInitializeClient() {
		// All file paths are resolved first, because loadConfig, saveConfig and the log writers
		// read these statics and do nothing while they are null.
		configPath = FabricLoader.getInstance().getConfigDir().resolve("garvifen.json");
		configBackupPath = FabricLoader.getInstance().getConfigDir().resolve("garvifen.json.bak");
		profilesPath = FabricLoader.getInstance().getConfigDir().resolve("garvifen-profiles.json");
		profilesBackupPath = FabricLoader.getInstance().getConfigDir().resolve("garvifen-profiles.json.bak");
		Path logDir = FabricLoader.getInstance().getGameDir().resolve("logs");
		frameLogPath = logDir.resolve("garvifen-frametimes.csv");
		mouseDiagnosticsLogPath = logDir.resolve("garvifen-mouse-diagnostics.csv");
		pcSpecsLogPath = logDir.resolve("garvifen-pc-specs.log");
		voiceCaptureDirectory = FabricLoader.getInstance().getGameDir().resolve("garvifen-voice-captures");
		// Order matters here. The flat config is loaded and sanitized before loadProfiles, which
		// either seeds new profiles from it or replaces it with the saved active profile.
		// saveConfig then writes the result back to both files.
		config = loadConfig();
		sanitizeConfig();
		loadProfiles();
		saveConfig();
		// Registers a detected provider. Its last argument reports whether that voice mod is
		// loaded.
		VOICE_PROVIDERS.register(new DetectedVoiceChatProvider(
			"plasmo",
			"Plasmo Voice",
			FabricLoader.getInstance().isModLoaded("plasmovoice")
		));

		// Defaults to the H key. Several toggles below have no default key (GLFW_KEY_UNKNOWN) and
		// must be bound by the player.
		entityHiderKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_entity_hider",
			GLFW.GLFW_KEY_H,
			ZFD_KEY_CATEGORY
		));
		frameTimeGraphKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_frametime_graph",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		frameTimeLogKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_frametime_log",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		mouseDiagnosticsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_mouse_diagnostics",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		simpleHudKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_simple_hud",
			GLFW.GLFW_KEY_GRAVE_ACCENT,
			ZFD_KEY_CATEGORY
		));
		pingDisplayKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_ping_display",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		pingCategorySummaryKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_ping_summary",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		keepCrouchKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_keep_crouch",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		playScreenFoldersKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_play_screen_folders",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		timeOverrideKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_visual_time",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		clearWeatherKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_clear_weather",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		zoomKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.zoom",
			GLFW.GLFW_KEY_Z,
			ZFD_KEY_CATEGORY
		));
		perspectiveToggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_perspective",
			GLFW.GLFW_KEY_LEFT_ALT,
			ZFD_KEY_CATEGORY
		));
		perspectiveNametagKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_self_nametag",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));
		cycleProfileKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.cycle_settings_profile",
			GLFW.GLFW_KEY_UNKNOWN,
			ZFD_KEY_CATEGORY
		));

		// Several commands are registered under two names built by the same method, so both names
		// behave the same.
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
			dispatcher.register(zfdPingTree("zfdping"));
			dispatcher.register(entityHiderTree("entityhider"));
			dispatcher.register(keepCrouchTree("dontstopcrouching"));
			dispatcher.register(keepCrouchTree("keepcrouch"));
			dispatcher.register(flySpeedTree("flyspeed"));
			dispatcher.register(frameTimeTree("frametime"));
			dispatcher.register(frameTimeTree("frames"));
			dispatcher.register(mouseDiagnosticsTree("mousediag"));
			dispatcher.register(mouseDiagnosticsTree("mousepoll"));
			dispatcher.register(pingCountsTree("pingcounts"));
			dispatcher.register(voiceCaptureTree("zfdvoice"));
			dispatcher.register(voiceCaptureTree("zfdvoicecapture"));
			dispatcher.register(garviFenTree());
		});

		// This HUD callback also drives recordFrameTime, so frame times are sampled only on frames
		// where this HUD element is rendered.
		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("garvifen", "ping"),
			(graphics, deltaTracker) -> renderHudOverlays(graphics)
		);

		// The key handlers run before applyKeepCrouch, so a keep-crouch toggle made on this tick
		// takes effect on the same tick.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			handleEntityHiderKey();
			handleFrameTimeGraphKey();
			handleFrameTimeLogKey();
			handleMouseDiagnosticsKey();
			handleSimpleHudKey();
			handlePingDisplayKey();
			handlePingCategorySummaryKey();
			handleKeepCrouchKey();
			handlePlayScreenFoldersKey();
			handleTimeOverrideKey();
			handleClearWeatherKey();
			handlePerspectiveNametagKey();
			handleCycleProfileKey();
			handleZoomKey(client);
			handlePerspectiveToggleKey(client);
			applyKeepCrouch(client);
			tickCounter++;
			// Reapply the configured fly speed once a second.
			if (tickCounter % 20 == 0) {
				// Passing false writes the speed only when it has drifted from the configured
				// target.
				applyConfiguredFlySpeed(false);
			}
		});
		// Stops any voice recording, then drains queued log lines, waiting up to two seconds.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			VOICE_DIAGNOSTIC_CAPTURE.stop();
			shutdownFrameLogWorker();
		});
	}

	// Hides other players unless they are whitelisted by name or UUID; with a radius set, only players
	// inside it are hidden.
	public static boolean shouldHide(Object candidate) {
		if (!config.entityHiderEnabled || !(candidate instanceof Player player)) {
			return false;
		}

		Minecraft client = Minecraft.getInstance();
		Player self = client.player;
		Entity entity = player;
		// The local player and whatever entity the camera follows are never hidden.
		if (self == null || entity == self || entity == client.getCameraEntity()) {
			return false;
		}

		String name = playerName(player);
		// Names match without regard to case. UUIDs match as exact strings, which works because
		// sanitizeConfig and allowUuid store them in canonical form.
		if (name != null && containsIgnoreCase(config.visibleNames, name)) {
			return false;
		}

		String uuid = uuidString(entity);
		if (uuid != null && config.visibleUuids.contains(uuid)) {
			return false;
		}

		if (config.radiusEnabled) {
			// Compares squared distances: a 24-block radius gives 576, and players farther away
			// than the radius stay visible.
			double maxDistanceSquared = config.radiusBlocks * config.radiusBlocks;
			return entity.distanceToSqr(self) <= maxDistanceSquared;
		}

		return true;
	}

	/**
	 * Called for each HUD frame. It records the frame time before any early return, so sampling
	 * continues when there is no player or the HUD is hidden.
	 */
	public static void renderHudOverlays(GuiGraphicsExtractor graphics) {
		Minecraft client = Minecraft.getInstance();
		recordFrameTime();
		if (client.player == null || client.font == null) {
			return;
		}

		if (isHudHidden(client)) {
			return;
		}

		// nextY tracks the next free vertical position, so the ping summary and the graph stack
		// below whatever was drawn above them.
		int nextY = 6;
		if (config.simpleHudEnabled) {
			nextY = renderSimpleHudOverlay(graphics, client);
		}
		// The standalone ping label is skipped while the simple HUD is on, because the simple HUD
		// has its own ping line. The label is always drawn at (6, 6) and pushes the following
		// blocks down by 12 pixels.
		if (config.pingDisplayEnabled && !config.simpleHudEnabled) {
			int ping = currentPing(client);
			String label = ping < 0 ? "Ping: Calculating..." : "Ping: " + ping + " ms";
			graphics.text(client.font, label, 6, 6, 0xFF000000 | pingColor(ping), true);
			nextY += 12;
		}
		if (config.pingCategorySummaryEnabled) {
			nextY = renderPingCategorySummary(graphics, client, nextY);
		}
		renderFrameTimeGraph(graphics, client, nextY);
	}

	/**
	 * Draws the numeric ping 44 pixels left of the tab row's right edge in icon and both modes. A
	 * ping of -1 becomes "Calculating..." in gray.
	 */
	public static void renderTabPing(GuiGraphicsExtractor graphics, int width, int x, int y, PlayerInfo entry) {
		Minecraft client = Minecraft.getInstance();
		if (!config.pingDisplayEnabled || !showTabPingNearIcon() || entry == null || client.font == null) {
			return;
		}
		int ping = playerPing(client, entry);
		String label = ping < 0 ? "Calculating..." : Integer.toString(ping);
		graphics.text(client.font, label, x + width - 44, y, 0xFF000000 | pingColor(ping), true);
	}

	/**
	 * In names or both mode, returns a copy of the name with text such as " 45ms" appended in the
	 * ping color. The component passed in is not changed.
	 */
	public static Component decorateTabName(PlayerInfo entry, Component name) {
		if (!config.pingDisplayEnabled || !showTabPingNextToNames() || entry == null || name == null) {
			return name;
		}
		int ping = playerPing(Minecraft.getInstance(), entry);
		return name.copy().append(Component.literal(" " + tabPingLabel(ping)).withColor(pingColor(ping)));
	}

	/**
	 * Puts the ping text in front of an above-head name, looking the avatar up by UUID in the tab
	 * list. Entities with no tab entry keep their plain name tag.
	 */
	public static Component decorateWorldNameTag(Avatar avatar, Component nameTag) {
		if (!config.pingDisplayEnabled || !config.worldNamePingEnabled || avatar == null || nameTag == null) {
			return nameTag;
		}
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.getConnection() == null) {
			return nameTag;
		}
		PlayerInfo entry = client.getConnection().getPlayerInfo(avatar.getUUID());
		if (entry == null) {
			return nameTag;
		}
		int ping = playerPing(client, entry);
		return Component.empty()
			.append(Component.literal(tabPingLabel(ping) + " ").withColor(pingColor(ping)))
			.append(nameTag.copy());
	}

	public static boolean isEntityHiderEnabled() {
		return config.entityHiderEnabled;
	}

	public static void setEntityHiderEnabledFromMenu(boolean enabled) {
		config.entityHiderEnabled = enabled;
	}

	public static boolean isPingDisplayEnabled() {
		return config.pingDisplayEnabled;
	}

	public static void setPingDisplayEnabledFromMenu(boolean enabled) {
		config.pingDisplayEnabled = enabled;
	}

	public static boolean isPingCategorySummaryEnabled() {
		return config.pingCategorySummaryEnabled;
	}

	public static void setPingCategorySummaryEnabledFromMenu(boolean enabled) {
		config.pingCategorySummaryEnabled = enabled;
	}

	public static boolean isWorldNamePingEnabled() {
		return config.worldNamePingEnabled;
	}

	public static void setWorldNamePingEnabledFromMenu(boolean enabled) {
		config.worldNamePingEnabled = enabled;
	}

	public static boolean isTabPingNextToNames() {
		return showTabPingNextToNames();
	}

	public static void setTabPingNextToNamesFromMenu(boolean nextToNames) {
		// Boolean form of the tab mode: true selects names only and false selects icon only, so
		// this setter can never select both.
		config.tabPingMode = nextToNames ? TAB_PING_NAMES : TAB_PING_ICON;
	}

	public static String getTabPingMode() {
		return normalizedTabPingMode();
	}

	public static void setTabPingModeFromMenu(String mode) {
		// Unknown modes fall back to icon through normalizeTabPingMode.
		config.tabPingMode = normalizeTabPingMode(mode);
	}

	public static boolean isKeepCrouchEnabled() {
		return config.keepCrouchEnabled;
	}

	public static void setKeepCrouchEnabledFromMenu(boolean enabled) {
		// Turning keep crouch off also clears its tracking, so a later re-enable starts from the
		// player's current sneak state.
		config.keepCrouchEnabled = enabled;
		if (!enabled) {
			resetKeepCrouchTracking();
		}
	}

	public static boolean arePlayScreenFoldersEnabled() {
		return config.playScreenFoldersEnabled;
	}

	public static void setPlayScreenFoldersEnabledFromMenu(boolean enabled) {
		config.playScreenFoldersEnabled = enabled;
	}

	public static boolean isTitleScreenModMenuIconEnabled() {
		return config.titleScreenModMenuIconEnabled;
	}

	public static void setTitleScreenModMenuIconEnabledFromMenu(boolean enabled) {
		config.titleScreenModMenuIconEnabled = enabled;
	}

	public static boolean isPauseScreenModMenuIconEnabled() {
		return config.pauseScreenModMenuIconEnabled;
	}

	public static void setPauseScreenModMenuIconEnabledFromMenu(boolean enabled) {
		config.pauseScreenModMenuIconEnabled = enabled;
	}

	// Stored as integer hundredths and converted to a float offset in getShieldHoldHeightOffset().
	public static int getShieldHoldHeightOffsetSteps() {
		return config.shieldHoldHeightOffsetSteps;
	}

	public static void setShieldHoldHeightOffsetStepsFromMenu(int steps) {
		// Clamped to -100..100 steps, which getShieldHoldHeightOffset maps to -1.0..1.0.
		config.shieldHoldHeightOffsetSteps = clamp(steps, -100, 100);
	}

	/**
	 * Example: 25 steps gives 0.25.
	 */
	public static float getShieldHoldHeightOffset() {
		return config.shieldHoldHeightOffsetSteps / 100.0F;
	}

	public static int getFlySpeedMultiplier() {
		return config.flySpeedMultiplier;
	}

	/**
	 * Outcome of saveNamedProfileFromMenu, so callers can show either a name error or a cooldown
	 * wait.
	 */
	public enum ProfileSaveResult {
		SAVED,
		INVALID_NAME,
		COOLDOWN
	}

	public static void setFlySpeedMultiplierFromMenu(int multiplier) {
		// Applied straight away with force, which only has an effect while the player is in
		// creative.
		config.flySpeedMultiplier = clamp(multiplier, 1, MAX_FLYSPEED_MULTIPLIER);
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
		// Lowercase six-digit hex, so 255 becomes "#0000ff".
		return String.format(Locale.ROOT, "#%06x", config.simpleHudTextColor & 0xFFFFFF);
	}

	public static void setSimpleHudTextColorFromMenu(int color) {
		// Alpha bits are stripped, because the renderers add full opacity themselves.
		config.simpleHudTextColor = color & 0xFFFFFF;
	}

	public static void setSimpleHudTextColorHexFromMenu(String color) {
		// Text that does not parse leaves the color unchanged.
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
		// Text scale in percent, 50..200. drawSimpleHudText divides it by 100.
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
		// With right alignment, this X is measured as the distance from the right screen edge.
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
		if (enabled) {
			// Enabling writes the CSV header, but only if the log file does not exist yet.
			writeFrameLogHeader();
		}
	}

	public static boolean isMouseDiagnosticsEnabled() {
		return config.mouseDiagnosticsEnabled;
	}

	public static void setMouseDiagnosticsEnabledFromMenu(boolean enabled) {
		config.mouseDiagnosticsEnabled = enabled;
		// The reset starts a new sample, so counts gathered before the toggle are dropped.
		resetMouseDiagnosticsSample();
		if (enabled) {
			writeMouseDiagnosticsLogHeader();
		}
	}

	public static int getFrameStutterThresholdMs() {
		// Rounded for the menu's integer control, so 24.6 shows as 25.
		return (int) Math.round(config.frameStutterThresholdMs);
	}

	public static void setFrameStutterThresholdMsFromMenu(int thresholdMs) {
		// Clamped to 1..1000 ms, the same range the threshold command accepts.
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
		// Wrapped into one day, so 24000 becomes 0 and -1 becomes 23999.
		config.timeOverrideTicks = normalizeDayTicks(ticks);
	}

	public static String getTimePreset() {
		// Only exact preset ticks get a name: 6000 is noon, while 6001 is custom.
		return switch (config.timeOverrideTicks) {
			case SUNRISE_TICKS -> "sunrise";
			case DAY_TICKS -> "day";
			case NOON_TICKS -> "noon";
			case AFTERNOON_TICKS -> "afternoon";
			case SUNSET_TICKS -> "sunset";
			case EVENING_TICKS -> "evening";
			case NIGHT_TICKS -> "night";
			case MIDNIGHT_TICKS -> "midnight";
			case DAWN_TICKS -> "dawn";
			default -> "custom";
		};
	}

	public static void setTimePresetFromMenu(String preset) {
		// Unknown names leave the ticks unchanged.
		Integer ticks = timePresetTicks(preset);
		if (ticks != null) {
			config.timeOverrideTicks = ticks;
		}
	}

	/**
	 * Applies the preset only if the user changed the preset choice during this menu session and
	 * it names a known time; otherwise the tick value wins. Example: initial "day", preset "night"
	 * and ticks 1000 give 15000. With initial and preset both "day" and ticks 4200, the result is
	 * 4200.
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
	 * Sanitizes before saving, so the clamped values are what reach disk. A pending profile switch
	 * runs only after the edited settings have been saved into the current profile.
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
	 * Existing profile names match without regard to case and keep their stored spelling, so
	 * saving "gameplay" overwrites "Gameplay". The saved profile becomes the active one, and any
	 * pending menu switch is dropped.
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
		String existingName = findProfileName(profileName);
		if (existingName != null) {
			profileName = existingName;
		}

		pendingProfileSwitch = null;
		// Stores a deep copy, so later edits to config do not reach this profile until the next
		// save.
		profileStore.profiles.put(profileName, copyConfig(config));
		profileStore.activeProfile = profileName;
		// The cooldown starts only after a successful save.
		lastNamedProfileSaveNanos = System.nanoTime();
		// saveConfig writes the flat file, then mirrors config into the now-active profile and
		// writes the profile store.
		saveConfig();
		return ProfileSaveResult.SAVED;
	}

	public static int getNamedProfileSaveCooldownSecondsRemaining() {
		long remaining = namedProfileSaveCooldownNanosRemaining();
		if (remaining <= 0) {
			return 0;
		}
		// Ceiling division to whole seconds, with a minimum of 1. For example, 3.2 seconds left
		// reports 4.
		return (int) Math.max(1L, (remaining + TimeUnit.SECONDS.toNanos(1) - 1) / TimeUnit.SECONDS.toNanos(1));
	}

	/**
	 * Any failure while writing is reported as "failed" in the action bar instead of being thrown
	 * into the menu.
	 */
	public static void logPcSpecsFromMenu() {
		Path written;
		try {
			written = writePcSpecsLog();
		} catch (Throwable ignored) {
			written = null;
		}

		Minecraft client = Minecraft.getInstance();
		if (client.player != null) {
			String target = written == null ? "failed" : written.toString();
			client.player.sendOverlayMessage(Component.literal("PC specs log " + target));
		}
	}

	/**
	 * Null tells the caller to keep the real world time.
	 */
	public static Long clientTimeOverrideTicks() {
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
		// Turning zoom off ends any zoom in progress and hands back the smooth camera setting that
		// zoom had taken over.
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
		// Clamped to 100..5000 percent, which means divisors from 1 to 50.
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
		// Scroll limit in both directions: steps range from minus this value to plus this value.
		config.zoomScrollStepCount = clamp(steps, 1, 50);
	}

	public static int getZoomPerStepPercent() {
		return config.zoomPerStepPercent;
	}

	public static void setZoomPerStepPercentFromMenu(int percent) {
		// Per-step factor, from 1.0x to 10x.
		config.zoomPerStepPercent = clamp(percent, 100, 1000);
	}

	public static int getZoomScrollSmoothnessPercent() {
		return config.zoomScrollSmoothnessPercent;
	}

	public static void setZoomScrollSmoothnessPercentFromMenu(int percent) {
		// Scroll smoothness, 0..100. updateZoomScrollStep turns it into a duration of 4.2 ms per
		// percent.
		config.zoomScrollSmoothnessPercent = clamp(percent, 0, 100);
	}

	public static boolean isZoomScrollSmoothTransitionEnabled() {
		return config.zoomScrollSmoothTransitionEnabled;
	}

	public static void setZoomScrollSmoothTransitionEnabledFromMenu(boolean enabled) {
		config.zoomScrollSmoothTransitionEnabled = enabled;
		if (!enabled) {
			// Turning smoothing off snaps the animated step to its target, so the zoom does not
			// stay stuck mid-animation.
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
			// Ends an active freelook and restores the camera type that was saved when it began.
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
		return profileStore == null ? DEFAULT_PROFILE_NAME : profileStore.activeProfile;
	}

	/**
	 * Returns names in insertion order. A missing or empty store still reports Default, so menus
	 * always have one entry.
	 */
	public static String[] getProfileNames() {
		if (profileStore == null || profileStore.profiles == null || profileStore.profiles.isEmpty()) {
			return new String[] { DEFAULT_PROFILE_NAME };
		}
		return profileStore.profiles.keySet().toArray(String[]::new);
	}

	public static void requestProfileSwitchFromMenu(String profileName) {
		// Stores the stored spelling of the name, or null when no profile matches, which also
		// cancels an earlier request.
		pendingProfileSwitch = findProfileName(profileName);
	}

	public static String cycleProfileFromMenu() {
		// Switches at once, unlike requestProfileSwitchFromMenu.
		return cycleProfile();
	}

	public static boolean isPerspectiveFreelookActive() {
		// Freelook counts as active only when the setting is on and the key is held.
		return config.perspectiveFreelookEnabled && perspectiveFreelookActive;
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
		// Turning experimental features off resets the engine and stops any running capture.
		if (!enabled) {
			VOICE_PROCESSING_ENGINE.reset();
			VOICE_DIAGNOSTIC_CAPTURE.stop();
		}
	}

	public static boolean isVoiceChatInstalled() {
		return FabricLoader.getInstance().isModLoaded("voicechat") || FabricLoader.getInstance().isModLoaded("plasmovoice");
	}

	/**
	 * Falls back to "unknown" when the mod container is not found.
	 */
	public static String getModVersion() {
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
		// Voice processing counts as enabled only while experimental features are on.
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
		// 45 or less is LOW, 90 or more is STRONG, and anything between is BALANCED. The preset
		// setter writes 40, 100 and 75, which map back to the same names.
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
		// Active requires the settings to be on, a provider able to process audio, and a live
		// connection.
		return config.experimentalFeaturesEnabled && config.voiceProcessingEnabled && VOICE_PROVIDERS.processingAvailable() && VOICE_PROVIDERS.isConnected();
	}

	/**
	 * Checks in this order: whether a supported voice mod is loaded, whether processing is
	 * available, then whether it is connected.
	 */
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
		// Anything other than LOW or STRONG, including null, selects 75.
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

	/**
	 * If the active provider changes, a running capture is stopped, because it was started for the
	 * previous provider.
	 */
	public static void registerVoiceProvider(VoiceChatProvider provider) {
		String before = VOICE_PROVIDERS.activeName();
		VOICE_PROVIDERS.register(provider);
		if (!before.equals(VOICE_PROVIDERS.activeName())) {
			VOICE_DIAGNOSTIC_CAPTURE.stop();
		}
	}

	public static void refreshVoiceProviders() {
		String before = VOICE_PROVIDERS.activeName();
		VOICE_PROVIDERS.refresh();
		if (!before.equals(VOICE_PROVIDERS.activeName())) {
			VOICE_DIAGNOSTIC_CAPTURE.stop();
		}
	}

	/**
	 * Refreshes the providers on every connection change. A disconnect also resets the engine and
	 * stops the capture.
	 */
	public static void setVoiceChatConnected(boolean connected) {
		VOICE_PROVIDERS.refresh();
		if (!connected) {
			VOICE_PROCESSING_ENGINE.reset();
			VOICE_DIAGNOSTIC_CAPTURE.stop();
		}
	}

	/**
	 * Received audio is recorded as the diagnostic reference signal even while processing is off,
	 * then handed to the engine with the current echo settings.
	 */
	public static void processVoiceIncoming(UUID sender, short[] audio) {
		if (!config.experimentalFeaturesEnabled) return;
		VOICE_DIAGNOSTIC_CAPTURE.recordReference(audio, VOICE_PROCESSING_ENGINE.metrics());
		if (config.voiceProcessingEnabled) {
			// normalizeVoiceEchoMode always returns AGGRESSIVE, OFF or AUTOMATIC, so valueOf
			// cannot fail on a bad stored string.
			VOICE_PROCESSING_ENGINE.submitRenderReference(
					sender,
					audio,
					EchoMode.valueOf(normalizeVoiceEchoMode(config.voiceEchoMode)),
					config.voiceIncomingEchoEnabled,
					config.voiceEchoSuppressionStrengthPercent);
		}
	}

	/**
	 * The raw microphone snapshot is taken before processCapture runs, so recordMicrophonePair
	 * receives the audio from both before and after that call.
	 */
	public static void processVoiceOutgoing(short[] audio) {
		if (!config.experimentalFeaturesEnabled) return;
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

	/**
	 * Returns true when freelook used the mouse movement. Each cursor unit turns the camera 0.15
	 * degrees; pitch is clamped to ±90 and yaw is unbounded. For example, a 100-unit move to the
	 * right adds 15 degrees of yaw.
	 */
	public static boolean handlePerspectiveTurn(double cursorDeltaX, double cursorDeltaY) {
		if (!isPerspectiveFreelookActive()) {
			return false;
		}

		perspectivePitch = Mth.clamp(
				(float) (perspectivePitch + cursorDeltaY * 0.15),
				-90.0F,
				90.0F);
		perspectiveYaw += (float) (cursorDeltaX * 0.15);
		return true;
	}

	/**
	 * Example: a distance of 10 blocks returns 6. Outside freelook the offset is always 0.
	 */
	public static float perspectiveCameraDistanceOffset() {
		// Offset relative to the default third-person camera distance of 4 blocks
		return isPerspectiveFreelookActive()
				? (float) (perspectiveCameraDistance - DEFAULT_PERSPECTIVE_CAMERA_DISTANCE)
				: 0.0F;
	}

	/**
	 * Called each frame. It advances both zoom animations, then maps progress to a divisor between
	 * 1 and the current zoom factor. At 400 percent, progress 0.5 eases to 0.5 and gives 2.5, and
	 * progress 0.25 eases to 0.15625 and gives about 1.47.
	 */
	public static float zoomFovDivisor() {
		updateZoomProgress();
		updateZoomScrollStep();
		// Freelook and near-zero progress give exactly 1 and also reset the cached divisor, so
		// look sensitivity returns to normal.
		if (!config.zoomEnabled || isPerspectiveFreelookActive() || zoomProgress <= 0.001) {
			cachedZoomFovDivisor = 1.0F;
			return 1.0F;
		}

		double eased = config.zoomSmoothTransitionEnabled ? smoothStep(zoomProgress) : zoomProgress;
		double targetFactor = currentZoomFactor();
		cachedZoomFovDivisor = (float) clamp(1.0 + (targetFactor - 1.0) * eased, MIN_ZOOM_FOV_DIVISOR, MAX_ZOOM_FOV_DIVISOR);
		return cachedZoomFovDivisor;
	}

	/**
	 * Returns true when this method acted on the scroll. In freelook, scrolling down (a negative
	 * amount) moves the camera one block out and scrolling up moves it in. Outside freelook, the
	 * wheel changes the zoom step only while the zoom key is held: one step per event whatever the
	 * amount, kept within ± zoomScrollStepCount.
	 */
	public static boolean handleZoomScroll(double amount) {
		if (amount == 0.0) {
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
			double direction = amount < 0.0 ? 1.0 : -1.0;
			perspectiveCameraDistance = clamp(
					perspectiveCameraDistance + direction,
					MIN_PERSPECTIVE_CAMERA_DISTANCE,
					MAX_PERSPECTIVE_CAMERA_DISTANCE);
			return true;
		}

		if (!config.zoomEnabled || !config.zoomScrollEnabled) {
			return false;
		}

		if (!zoomKeyDown) {
			return false;
		}

		int direction = amount > 0.0 ? 1 : -1;
		zoomScrollStep = clamp(zoomScrollStep + direction, -config.zoomScrollStepCount, config.zoomScrollStepCount);
		return true;
	}

	/**
	 * Scales look speed by the inverse of the divisor: a divisor of 4 gives 0.25 and a divisor of
	 * 0.8 gives 1.25. The result is clamped to 0.05..4. Zoom off, key up, or a divisor within
	 * 0.001 of 1 all leave the speed unchanged.
	 */
	public static double zoomLookSensitivityMultiplier() {
		if (!config.zoomEnabled || !zoomKeyDown || Math.abs(cachedZoomFovDivisor - 1.0F) <= 0.001F) {
			return 1.0;
		}
		return clamp(1.0 / cachedZoomFovDivisor, 0.05, 4.0);
	}

	/**
	 * Forces the local player's own name tag when the setting is on, the HUD is shown, the camera
	 * is not in first person, and the player is visible and has no passenger.
	 */
	public static boolean shouldForcePerspectiveNametag(Avatar avatar) {
		if (!config.perspectiveNametagEnabled || avatar == null) {
			return false;
		}

		Minecraft client = Minecraft.getInstance();
		return client.player != null
				&& avatar == client.player
				&& !isHudHidden(client)
				&& client.options != null
				&& client.options.getCameraType() != CameraType.FIRST_PERSON
				&& !avatar.isInvisibleTo(client.player)
				&& !avatar.isVehicle();
	}

	/**
	 * Called with cursor positions. The very first call only opens a sample. Every later event
	 * counts, can raise the largest gap, and adds its distance if the cursor moved: a move of 3
	 * pixels right and 4 down adds 5. The sample closes on the first event at least one second
	 * after it started.
	 */
	public static void recordMouseMove(double x, double y) {
		if (!config.mouseDiagnosticsEnabled) {
			return;
		}

		long now = System.nanoTime();
		if (mouseSampleStartNanos == 0L) {
			mouseSampleStartNanos = now;
			mouseLastEventNanos = now;
			mouseLastX = x;
			mouseLastY = y;
			mouseHasLastPosition = true;
			return;
		}

		mouseEventsThisSecond++;
		// After a reset mouseLastEventNanos is 0, so the first event of the new sample records no
		// gap.
		if (mouseLastEventNanos != 0L) {
			mouseMaxEventGapMs = Math.max(mouseMaxEventGapMs, (now - mouseLastEventNanos) / 1_000_000.0);
		}
		mouseLastEventNanos = now;

		// mouseHasLastPosition is false after a reset, so the first event only sets the position
		// and adds no distance.
		if (mouseHasLastPosition) {
			double distance = Math.hypot(x - mouseLastX, y - mouseLastY);
			if (distance > 0.0) {
				activeMouseEventsThisSecond++;
				mousePixelsThisSecond += distance;
			}
		}
		mouseLastX = x;
		mouseLastY = y;
		mouseHasLastPosition = true;

		if (now - mouseSampleStartNanos >= 1_000_000_000L) {
			publishMouseDiagnosticsSample(now);
		}
	}

	/**
	 * Replaces the sky render state with values computed from the override ticks. The moon angle
	 * is the sun angle plus pi, and the stars follow the sun angle.
	 */
	public static void applyClientSkyOverride(long ticks, SkyRenderState state) {
		float skyAngle = clientSkyAngleRadians(ticks);
		state.sunAngle = skyAngle;
		state.moonAngle = skyAngle + (float) Math.PI;
		state.starAngle = skyAngle;
		state.starBrightness = clientStarBrightness(ticks);
		state.skyColor = clientSkyColor(ticks);
		state.shouldRenderDarkDisc = false;
		if (shouldClearWeatherClientSide()) {
			state.rainBrightness = 1.0F;
		}
	}

	/**
	 * Maps daylight from 1 down to 0 onto 0 up to 11, so it gives 0 at 6000 ticks and 11 at 18000.
	 */
	public static int clientSkyDarken(long ticks) {
		return Math.round((1.0F - clientDaylightFactor(ticks)) * 11.0F);
	}

	/**
	 * Every sub-feature is reachable under /zfdutils. "frames" and "frametime", "mouse" and
	 * "mousediag", and "profile" and "profiles" are aliases of each other.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> garviFenTree() {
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

	/**
	 * A bare start uses the capture's default length. An explicit length must lie between 5 and
	 * the capture's maximum, in seconds.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> voiceCaptureTree(String root) {
		return ClientCommands.literal(root)
				.executes(context -> showVoiceCaptureStatus(context.getSource()))
				.then(ClientCommands.literal("status").executes(context -> showVoiceCaptureStatus(context.getSource())))
				.then(ClientCommands.literal("start")
						.executes(context -> startVoiceCapture(context.getSource(), VoiceDiagnosticCapture.DEFAULT_MAX_SECONDS))
						.then(ClientCommands.argument("seconds", IntegerArgumentType.integer(5, VoiceDiagnosticCapture.MAX_SECONDS))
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

	/**
	 * Requires experimental features, a resolved capture directory and a connected provider. An
	 * IOException from starting is reported in chat and the command returns 0.
	 */
	private static int startVoiceCapture(FabricClientCommandSource source, int seconds) {
		if (!config.experimentalFeaturesEnabled) {
			send(source, "ZFD Voice (Beta) is disabled. Enable experimental features in ZFD Utilities Settings first.");
			return 0;
		}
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

	/**
	 * This only asks the capture to stop; the message tells the user the files are still being
	 * finalized.
	 */
	private static int stopVoiceCapture(FabricClientCommandSource source) {
		if (!VOICE_DIAGNOSTIC_CAPTURE.isRecording()) {
			send(source, "ZFD Voice diagnostic capture is not recording.");
			return 0;
		}

		VOICE_DIAGNOSTIC_CAPTURE.stop();
		send(source, "ZFD Voice diagnostic capture stopped. Files are being finalized locally.");
		return 1;
	}

	/**
	 * Profile names are greedy strings, so they may contain spaces.
	 */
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

	/**
	 * "names" and "name" are aliases, as are "icon" and "right". Only "both" goes through
	 * setTabPingMode.
	 */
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
								.executes(context -> setTabPingMode(context.getSource(), TAB_PING_BOTH)))
						.then(ClientCommands.literal("icon")
								.executes(context -> setTabPingNextToNames(context.getSource(), false)))
						.then(ClientCommands.literal("right")
								.executes(context -> setTabPingNextToNames(context.getSource(), false))));
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> pingCountsTree(String root) {
		return ClientCommands.literal(root).executes(context -> showPingCounts(context.getSource()));
	}

	/**
	 * A bare /zfdping shows your own ping. With a name it shows that player's ping, and
	 * suggestions list only Java-style names from the tab list.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> zfdPingTree(String root) {
		return ClientCommands.literal(root)
				.executes(context -> {
					Minecraft client = Minecraft.getInstance();
					if (client.getConnection() == null || client.player == null) {
						send(context.getSource(), "ZFD Utilities: your ping is unavailable while disconnected.");
						return 1;
					}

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

	/**
	 * The bare command toggles keep crouch.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> keepCrouchTree(String root) {
		return ClientCommands.literal(root)
				.executes(context -> setKeepCrouch(context.getSource(), !config.keepCrouchEnabled))
				.then(ClientCommands.literal("on").executes(context -> setKeepCrouch(context.getSource(), true)))
				.then(ClientCommands.literal("off").executes(context -> setKeepCrouch(context.getSource(), false)))
				.then(ClientCommands.literal("toggle").executes(context -> setKeepCrouch(
						context.getSource(),
						!config.keepCrouchEnabled)));
	}

	/**
	 * The argument range matches MAX_FLYSPEED_MULTIPLIER, and reset sets 1x.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> flySpeedTree(String root) {
		return ClientCommands.literal(root)
				.executes(context -> {
					send(context.getSource(), "Fly speed is " + config.flySpeedMultiplier + "x. Use /flyspeed <1-1000> or /flyspeed reset.");
					return 1;
				})
				.then(ClientCommands.argument("multiplier", IntegerArgumentType.integer(1, MAX_FLYSPEED_MULTIPLIER))
						.executes(context -> setFlySpeed(
								context.getSource(),
								IntegerArgumentType.getInteger(context, "multiplier"))))
				.then(ClientCommands.literal("reset").executes(context -> setFlySpeed(context.getSource(), 1)));
	}

	/**
	 * "graph" and "visible" are aliases. "log" with no argument shows the status, and "threshold"
	 * accepts 1..1000 ms.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> frameTimeTree(String literal) {
		return ClientCommands.literal(literal)
				.executes(context -> showFrameTimeStatus(context.getSource()))
				.then(ClientCommands.literal("status").executes(context -> showFrameTimeStatus(context.getSource())))
				.then(ClientCommands.literal("on").executes(context -> setFrameTimeGraph(context.getSource(), true)))
				.then(ClientCommands.literal("off").executes(context -> setFrameTimeGraph(context.getSource(), false)))
				.then(ClientCommands.literal("toggle").executes(context -> setFrameTimeGraph(context.getSource(), !config.frameTimeGraphEnabled)))
				.then(ClientCommands.literal("graph").executes(context -> setFrameTimeGraph(context.getSource(), !config.frameTimeGraphEnabled))
						.then(ClientCommands.literal("on").executes(context -> setFrameTimeGraph(context.getSource(), true)))
						.then(ClientCommands.literal("off").executes(context -> setFrameTimeGraph(context.getSource(), false)))
						.then(ClientCommands.literal("toggle").executes(context -> setFrameTimeGraph(context.getSource(), !config.frameTimeGraphEnabled))))
				.then(ClientCommands.literal("visible").executes(context -> setFrameTimeGraph(context.getSource(), !config.frameTimeGraphEnabled))
						.then(ClientCommands.literal("on").executes(context -> setFrameTimeGraph(context.getSource(), true)))
						.then(ClientCommands.literal("off").executes(context -> setFrameTimeGraph(context.getSource(), false)))
						.then(ClientCommands.literal("toggle").executes(context -> setFrameTimeGraph(context.getSource(), !config.frameTimeGraphEnabled))))
				.then(ClientCommands.literal("log").executes(context -> showFrameTimeStatus(context.getSource()))
						.then(ClientCommands.literal("on").executes(context -> setFrameTimeLog(context.getSource(), true)))
						.then(ClientCommands.literal("off").executes(context -> setFrameTimeLog(context.getSource(), false)))
						.then(ClientCommands.literal("toggle").executes(context -> setFrameTimeLog(context.getSource(), !config.frameTimeLogEnabled))))
				.then(ClientCommands.literal("threshold")
						.then(ClientCommands.argument("milliseconds", DoubleArgumentType.doubleArg(1.0, 1000.0))
								.executes(context -> setFrameTimeThreshold(context.getSource(), DoubleArgumentType.getDouble(context, "milliseconds")))))
				.then(ClientCommands.literal("pcspecs").executes(context -> logPcSpecs(context.getSource())))
				.then(ClientCommands.literal("specs").executes(context -> logPcSpecs(context.getSource())))
				.then(ClientCommands.literal("reset").executes(context -> resetFrameTimeSamples(context.getSource())));
	}

	private static LiteralArgumentBuilder<FabricClientCommandSource> mouseDiagnosticsTree(String literal) {
		return ClientCommands.literal(literal)
				.executes(context -> showMouseDiagnosticsStatus(context.getSource()))
				.then(ClientCommands.literal("status").executes(context -> showMouseDiagnosticsStatus(context.getSource())))
				.then(ClientCommands.literal("on").executes(context -> setMouseDiagnostics(context.getSource(), true)))
				.then(ClientCommands.literal("off").executes(context -> setMouseDiagnostics(context.getSource(), false)))
				.then(ClientCommands.literal("toggle").executes(context -> setMouseDiagnostics(context.getSource(), !config.mouseDiagnosticsEnabled)));
	}

	/**
	 * Allowlist arguments are single words, so names and UUIDs cannot contain spaces. Giving a
	 * radius value also turns radius mode on.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> entityHiderTree(String literal) {
		return ClientCommands.literal(literal)
				.executes(context -> showEntityHiderStatus(context.getSource()))
				.then(ClientCommands.literal("status").executes(context -> showEntityHiderStatus(context.getSource())))
				.then(ClientCommands.literal("on").executes(context -> setEntityHider(context.getSource(), true)))
				.then(ClientCommands.literal("off").executes(context -> setEntityHider(context.getSource(), false)))
				.then(ClientCommands.literal("toggle").executes(context -> setEntityHider(context.getSource(), !config.entityHiderEnabled)))
				.then(ClientCommands.literal("allow")
						.then(ClientCommands.literal("target").executes(context -> allowTarget(context.getSource())))
						.then(ClientCommands.literal("name")
								.then(ClientCommands.argument("name", StringArgumentType.word())
										.executes(context -> allowName(context.getSource(), StringArgumentType.getString(context, "name")))))
						.then(ClientCommands.literal("uuid")
								.then(ClientCommands.argument("uuid", StringArgumentType.word())
										.executes(context -> allowUuid(context.getSource(), StringArgumentType.getString(context, "uuid"))))))
				.then(ClientCommands.literal("remove")
						.then(ClientCommands.literal("name")
								.then(ClientCommands.argument("name", StringArgumentType.word())
										.executes(context -> removeName(context.getSource(), StringArgumentType.getString(context, "name")))))
						.then(ClientCommands.literal("uuid")
								.then(ClientCommands.argument("uuid", StringArgumentType.word())
										.executes(context -> removeUuid(context.getSource(), StringArgumentType.getString(context, "uuid"))))))
				.then(ClientCommands.literal("clear").executes(context -> clearAllowlist(context.getSource())))
				.then(ClientCommands.literal("list").executes(context -> listAllowlist(context.getSource())))
				.then(ClientCommands.literal("radius").executes(context -> showRadius(context.getSource()))
						.then(ClientCommands.literal("on").executes(context -> setRadiusEnabled(context.getSource(), true)))
						.then(ClientCommands.literal("off").executes(context -> setRadiusEnabled(context.getSource(), false)))
						.then(ClientCommands.argument("blocks", FloatArgumentType.floatArg(1.0F, 512.0F))
								.executes(context -> setRadiusBlocks(context.getSource(), FloatArgumentType.getFloat(context, "blocks")))));
	}

	/**
	 * Every preset, and "set", also turns the override on. "set" takes 0..23999.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> timeTree(String literal) {
		return ClientCommands.literal(literal)
				.executes(context -> showTimeStatus(context.getSource()))
				.then(ClientCommands.literal("status").executes(context -> showTimeStatus(context.getSource())))
				.then(ClientCommands.literal("on").executes(context -> setTimeOverride(context.getSource(), true)))
				.then(ClientCommands.literal("off").executes(context -> setTimeOverride(context.getSource(), false)))
				.then(ClientCommands.literal("toggle").executes(context -> setTimeOverride(context.getSource(), !config.timeOverrideEnabled)))
				.then(ClientCommands.literal("day").executes(context -> setTimeOverrideTicks(context.getSource(), DAY_TICKS, true)))
				.then(ClientCommands.literal("noon").executes(context -> setTimeOverrideTicks(context.getSource(), NOON_TICKS, true)))
				.then(ClientCommands.literal("afternoon").executes(context -> setTimeOverrideTicks(context.getSource(), AFTERNOON_TICKS, true)))
				.then(ClientCommands.literal("sunset").executes(context -> setTimeOverrideTicks(context.getSource(), SUNSET_TICKS, true)))
				.then(ClientCommands.literal("evening").executes(context -> setTimeOverrideTicks(context.getSource(), EVENING_TICKS, true)))
				.then(ClientCommands.literal("night").executes(context -> setTimeOverrideTicks(context.getSource(), NIGHT_TICKS, true)))
				.then(ClientCommands.literal("midnight").executes(context -> setTimeOverrideTicks(context.getSource(), MIDNIGHT_TICKS, true)))
				.then(ClientCommands.literal("dawn").executes(context -> setTimeOverrideTicks(context.getSource(), DAWN_TICKS, true)))
				.then(ClientCommands.literal("sunrise").executes(context -> setTimeOverrideTicks(context.getSource(), SUNRISE_TICKS, true)))
				.then(ClientCommands.literal("set")
						.then(ClientCommands.argument("ticks", IntegerArgumentType.integer(0, 23999))
								.executes(context -> setTimeOverrideTicks(context.getSource(), IntegerArgumentType.getInteger(context, "ticks"), true))));
	}

	/**
	 * "clear" and its sub-options repeat the top-level on, off and toggle.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> weatherTree(String literal) {
		return ClientCommands.literal(literal)
				.executes(context -> showWeatherStatus(context.getSource()))
				.then(ClientCommands.literal("status").executes(context -> showWeatherStatus(context.getSource())))
				.then(ClientCommands.literal("clear").executes(context -> setClearWeather(context.getSource(), true))
						.then(ClientCommands.literal("on").executes(context -> setClearWeather(context.getSource(), true)))
						.then(ClientCommands.literal("off").executes(context -> setClearWeather(context.getSource(), false)))
						.then(ClientCommands.literal("toggle").executes(context -> setClearWeather(context.getSource(), !config.clearWeatherEnabled))))
				.then(ClientCommands.literal("on").executes(context -> setClearWeather(context.getSource(), true)))
				.then(ClientCommands.literal("off").executes(context -> setClearWeather(context.getSource(), false)))
				.then(ClientCommands.literal("toggle").executes(context -> setClearWeather(context.getSource(), !config.clearWeatherEnabled)));
	}

	/**
	 * A bare "smooth" toggles the smooth transition, and "factor" takes 100..5000 percent.
	 */
	private static LiteralArgumentBuilder<FabricClientCommandSource> zoomTree(String literal) {
		return ClientCommands.literal(literal)
				.executes(context -> showZoomStatus(context.getSource()))
				.then(ClientCommands.literal("status").executes(context -> showZoomStatus(context.getSource())))
				.then(ClientCommands.literal("on").executes(context -> setZoom(context.getSource(), true)))
				.then(ClientCommands.literal("off").executes(context -> setZoom(context.getSource(), false)))
				.then(ClientCommands.literal("toggle").executes(context -> setZoom(context.getSource(), !config.zoomEnabled)))
				.then(ClientCommands.literal("factor")
						.then(ClientCommands.argument("percent", IntegerArgumentType.integer(100, 5000))
								.executes(context -> setZoomFactor(context.getSource(), IntegerArgumentType.getInteger(context, "percent")))))
				.then(ClientCommands.literal("smooth").executes(context -> setZoomSmooth(context.getSource(), !config.zoomSmoothTransitionEnabled))
						.then(ClientCommands.literal("on").executes(context -> setZoomSmooth(context.getSource(), true)))
						.then(ClientCommands.literal("off").executes(context -> setZoomSmooth(context.getSource(), false))));
	}

	private static int showStatus(FabricClientCommandSource source) {
		send(source, "ZFD Utilities: entity hider " + onOff(config.entityHiderEnabled)
				+ ", ping " + onOff(config.pingDisplayEnabled)
				+ ", simple HUD " + onOff(config.simpleHudEnabled)
				+ ", zoom " + onOff(config.zoomEnabled)
				+ " tab " + normalizedTabPingMode()
				+ ", keep crouch " + onOff(config.keepCrouchEnabled)
				+ ", frametime graph " + onOff(config.frameTimeGraphEnabled)
				+ ", mouse diagnostics " + onOff(config.mouseDiagnosticsEnabled)
				+ ", flyspeed " + config.flySpeedMultiplier + "x"
				+ ", visual time " + timeStatusText()
				+ ", clear weather " + onOff(config.clearWeatherEnabled) + ".");
		return 1;
	}

	/**
	 * Returns the number of profiles as the command result, or 0 before profiles are loaded.
	 */
	private static int showProfiles(FabricClientCommandSource source) {
		send(source, "Active settings profile: " + getActiveProfileName() + ". Available: " + String.join(", ", getProfileNames()) + ".");
		send(source, "Use /zfdutils profile switch <name>, save <name>, delete <name>, or cycle.");
		return profileStore == null ? 0 : profileStore.profiles.size();
	}

	private static int switchProfileCommand(FabricClientCommandSource source, String name) {
		String resolved = findProfileName(name);
		if (resolved == null) {
			send(source, "No settings profile named '" + name.trim() + "'.");
			return 0;
		}
		switchProfile(resolved, false);
		send(source, "Settings profile switched to " + resolved + ".");
		return 1;
	}

	/**
	 * Reuses the menu save, so the same name rules and cooldown apply.
	 */
	private static int saveProfileCommand(FabricClientCommandSource source, String name) {
		ProfileSaveResult result = saveNamedProfileFromMenu(name);
		if (result == ProfileSaveResult.INVALID_NAME) {
			send(source, "Profile names must be 1-32 visible characters.");
			return 0;
		}
		if (result == ProfileSaveResult.COOLDOWN) {
			send(source, "Wait " + getNamedProfileSaveCooldownSecondsRemaining() + " second(s) before saving another settings profile.");
			return 0;
		}
		send(source, "Saved the current settings as profile " + getActiveProfileName() + ".");
		return 1;
	}

	/**
	 * Refuses to delete the active profile, Default, Vanilla, or the last remaining profile. A
	 * deletion writes only the profile store.
	 */
	private static int deleteProfileCommand(FabricClientCommandSource source, String name) {
		String resolved = findProfileName(name);
		if (resolved == null) {
			send(source, "No settings profile named '" + name.trim() + "'.");
			return 0;
		}
		if (resolved.equals(profileStore.activeProfile)) {
			send(source, "Switch away from the active profile before deleting it.");
			return 0;
		}
		if (DEFAULT_PROFILE_NAME.equals(resolved) || VANILLA_PROFILE_NAME.equals(resolved)) {
			send(source, "The Default and Vanilla profiles are kept as permanent fallbacks.");
			return 0;
		}
		if (profileStore.profiles.size() <= 1) {
			send(source, "At least one settings profile must remain.");
			return 0;
		}

		profileStore.profiles.remove(resolved);
		saveProfileStore();
		send(source, "Deleted settings profile " + resolved + ".");
		return 1;
	}

	private static int showEntityHiderStatus(FabricClientCommandSource source) {
		String radius = config.radiusEnabled ? ", radius " + formatBlocks(config.radiusBlocks) + " blocks" : "";
		send(source, "Entity hider is " + onOff(config.entityHiderEnabled) + radius + ".");
		return 1;
	}

	private static int showRadius(FabricClientCommandSource source) {
		send(source, "Entity hider radius is " + onOff(config.radiusEnabled) + " at " + formatBlocks(config.radiusBlocks) + " blocks.");
		return 1;
	}

	private static int setPing(FabricClientCommandSource source, boolean enabled) {
		config.pingDisplayEnabled = enabled;
		saveConfig();
		send(source, "Ping display " + onOff(enabled) + ".");
		return 1;
	}

	private static int showTabPingPosition(FabricClientCommandSource source) {
		send(source, "Tab ping mode is " + normalizedTabPingMode() + ". Use /zfdutils ping tab names, icon, or both.");
		return 1;
	}

	/**
	 * true sets names mode and false sets icon mode.
	 */
	private static int setTabPingNextToNames(FabricClientCommandSource source, boolean enabled) {
		config.tabPingMode = enabled ? TAB_PING_NAMES : TAB_PING_ICON;
		saveConfig();
		send(source, "Tab ping mode set to " + normalizedTabPingMode() + ".");
		return 1;
	}

	private static int setTabPingMode(FabricClientCommandSource source, String mode) {
		config.tabPingMode = normalizeTabPingMode(mode);
		saveConfig();
		send(source, "Tab ping mode set to " + normalizedTabPingMode() + ".");
		return 1;
	}

	private static int setKeepCrouch(FabricClientCommandSource source, boolean enabled) {
		config.keepCrouchEnabled = enabled;
		saveConfig();
		if (!enabled) {
			resetKeepCrouchTracking();
		}
		send(source, "Keep crouch " + onOff(enabled) + ".");
		return 1;
	}

	/**
	 * The multiplier is saved even outside creative and applied later by the tick check. The
	 * command returns 0 in that case.
	 */
	private static int setFlySpeed(FabricClientCommandSource source, int multiplier) {
		config.flySpeedMultiplier = clamp(multiplier, 1, MAX_FLYSPEED_MULTIPLIER);
		saveConfig();
		if (!canUseFlySpeed()) {
			send(source, "/flyspeed is locked to creative mode/worlds. Saved " + config.flySpeedMultiplier + "x and will apply in creative.");
			return 0;
		}
		applyConfiguredFlySpeed(true);
		send(source, "Fly speed set to " + config.flySpeedMultiplier + "x.");
		return 1;
	}

	private static int showFrameTimeStatus(FabricClientCommandSource source) {
		send(source, "Frametime graph " + onOff(config.frameTimeGraphEnabled)
				+ ", logging " + onOff(config.frameTimeLogEnabled)
				+ ", spike threshold " + formatMs(config.frameStutterThresholdMs)
				+ " ms. Log: " + frameLogPath);
		return 1;
	}

	private static int showMouseDiagnosticsStatus(FabricClientCommandSource source) {
		send(source, "Mouse diagnostics " + onOff(config.mouseDiagnosticsEnabled)
				+ ". Latest: " + latestMouseEventsPerSecond + " callbacks/sec, "
				+ latestActiveMouseEventsPerSecond + " active/sec, "
				+ formatMs(latestMouseMaxEventGapMs) + " ms max gap. Log: " + mouseDiagnosticsLogPath);
		return 1;
	}

	private static int setFrameTimeGraph(FabricClientCommandSource source, boolean enabled) {
		config.frameTimeGraphEnabled = enabled;
		saveConfig();
		send(source, "Frametime graph " + onOff(enabled) + ".");
		return 1;
	}

	private static int setFrameTimeLog(FabricClientCommandSource source, boolean enabled) {
		config.frameTimeLogEnabled = enabled;
		saveConfig();
		if (enabled) {
			writeFrameLogHeader();
		}
		send(source, "Frametime logging " + onOff(enabled) + ".");
		return 1;
	}

	private static int setMouseDiagnostics(FabricClientCommandSource source, boolean enabled) {
		config.mouseDiagnosticsEnabled = enabled;
		resetMouseDiagnosticsSample();
		saveConfig();
		if (enabled) {
			writeMouseDiagnosticsLogHeader();
		}
		send(source, "Mouse diagnostics " + onOff(enabled) + ".");
		return 1;
	}

	private static int setFrameTimeThreshold(FabricClientCommandSource source, double thresholdMs) {
		config.frameStutterThresholdMs = Math.max(1.0D, Math.min(1000.0D, thresholdMs));
		saveConfig();
		send(source, "Frametime spike threshold set to " + formatMs(config.frameStutterThresholdMs) + " ms.");
		return 1;
	}

	/**
	 * Clears the ring buffer and the last frame timestamp, so the next frame only restarts the
	 * timing.
	 */
	private static int resetFrameTimeSamples(FabricClientCommandSource source) {
		Arrays.fill(frameTimesMs, 0.0D);
		frameTimeIndex = 0;
		frameTimeCount = 0;
		lastFrameTimeNanos = 0L;
		send(source, "Frametime samples reset.");
		return 1;
	}

	/**
	 * writePcSpecsLog returns null on failure, which is reported as such.
	 */
	private static int logPcSpecs(FabricClientCommandSource source) {
		Path written = writePcSpecsLog();
		if (written == null) {
			send(source, "Could not write PC specs log.");
			return 0;
		}
		send(source, "PC specs written to " + written + ".");
		return 1;
	}

	private static int showTimeStatus(FabricClientCommandSource source) {
		send(source, "Visual time is " + timeStatusText() + ". Use /zfdutils time day, night, noon, midnight, set <0-23999>, or off.");
		return 1;
	}

	private static int setTimeOverride(FabricClientCommandSource source, boolean enabled) {
		config.timeOverrideEnabled = enabled;
		saveConfig();
		send(source, "Visual time override " + onOff(enabled) + " at " + config.timeOverrideTicks + " ticks.");
		return 1;
	}

	/**
	 * Every caller in this class passes true for enable.
	 */
	private static int setTimeOverrideTicks(FabricClientCommandSource source, int ticks, boolean enable) {
		config.timeOverrideTicks = normalizeDayTicks(ticks);
		if (enable) {
			config.timeOverrideEnabled = true;
		}
		saveConfig();
		send(source, "Visual time set to " + config.timeOverrideTicks + " ticks and " + onOff(config.timeOverrideEnabled) + ".");
		return 1;
	}

	private static int showWeatherStatus(FabricClientCommandSource source) {
		send(source, "Clear weather override is " + onOff(config.clearWeatherEnabled) + ". This hides rain and thunder client-side only.");
		return 1;
	}

	private static int setClearWeather(FabricClientCommandSource source, boolean enabled) {
		config.clearWeatherEnabled = enabled;
		saveConfig();
		send(source, "Clear weather override " + onOff(enabled) + ".");
		return 1;
	}

	private static int showZoomStatus(FabricClientCommandSource source) {
		send(source, "Zoom is " + onOff(config.zoomEnabled)
				+ ", factor " + formatPercentAsMultiplier(config.zoomFactorPercent)
				+ ", in " + formatSeconds(config.zoomInTimeMs)
				+ ", out " + formatSeconds(config.zoomOutTimeMs)
				+ ", smooth " + onOff(config.zoomSmoothTransitionEnabled) + ".");
		return 1;
	}

	/**
	 * Turning zoom off clears any zoom in progress before saving, the same as the menu setter.
	 */
	private static int setZoom(FabricClientCommandSource source, boolean enabled) {
		config.zoomEnabled = enabled;
		if (!enabled) {
			zoomKeyDown = false;
			zoomProgress = 0.0D;
			restoreSmoothCamera(Minecraft.getInstance());
		}
		saveConfig();
		send(source, "Zoom " + onOff(enabled) + ".");
		return 1;
	}

	private static int setZoomFactor(FabricClientCommandSource source, int percent) {
		config.zoomFactorPercent = clamp(percent, 100, 5000);
		saveConfig();
		send(source, "Zoom factor set to " + formatPercentAsMultiplier(config.zoomFactorPercent) + ".");
		return 1;
	}

	private static int setZoomSmooth(FabricClientCommandSource source, boolean enabled) {
		config.zoomSmoothTransitionEnabled = enabled;
		saveConfig();
		send(source, "Zoom smooth transition " + onOff(enabled) + ".");
		return 1;
	}

	private static int setEntityHider(FabricClientCommandSource source, boolean enabled) {
		config.entityHiderEnabled = enabled;
		saveConfig();
		send(source, "Entity hider " + onOff(enabled) + ".");
		return 1;
	}

	// Short press toggles the entity hider on release; holding for 100 ticks toggles the ping display instead.
	private static void handleEntityHiderKey() {
		if (entityHiderKey == null) {
			return;
		}

		boolean keyDown = entityHiderKey.isDown();
		if (keyDown) {
			if (!entityHiderKeyDown) {
				entityHiderKeyDown = true;
				entityHiderHoldTicks = 0;
				entityHiderLongPressHandled = false;
				// Clicks queued by this press are drained, because this key is tracked through
				// isDown.
				while (entityHiderKey.consumeClick()) {
				}
				return;
			}

			// Counts held ticks until the long press fires once. After that, releasing the key
			// does nothing else.
			if (!entityHiderLongPressHandled) {
				entityHiderHoldTicks++;
				if (entityHiderHoldTicks >= PING_TOGGLE_HOLD_TICKS) {
					togglePingDisplayFromKey();
					entityHiderLongPressHandled = true;
				}
			}

			return;
		}

		// On release, a short press toggles the hider, and all hold state is cleared either way.
		if (entityHiderKeyDown) {
			if (!entityHiderLongPressHandled) {
				toggleEntityHiderFromKey();
			}
			entityHiderKeyDown = false;
			entityHiderHoldTicks = 0;
			entityHiderLongPressHandled = false;
		}
	}

	private static void resetEntityHiderKeyTracking() {
		entityHiderKeyDown = false;
		entityHiderHoldTicks = 0;
		entityHiderLongPressHandled = false;
	}

	private static void handleFrameTimeGraphKey() {
		if (frameTimeGraphKey == null) {
			return;
		}
		// One toggle per queued click, so two presses between ticks toggle twice and end where
		// they started.
		while (frameTimeGraphKey.consumeClick()) {
			config.frameTimeGraphEnabled = !config.frameTimeGraphEnabled;
			saveConfig();
			sendOverlayMessage("Frametime graph " + onOff(config.frameTimeGraphEnabled) + ". Logging " + onOff(config.frameTimeLogEnabled) + ".");
		}
	}

	private static void handleFrameTimeLogKey() {
		handleToggleKey(frameTimeLogKey, () -> {
			config.frameTimeLogEnabled = !config.frameTimeLogEnabled;
			saveConfig();
			if (config.frameTimeLogEnabled) {
				writeFrameLogHeader();
			}
			sendOverlayMessage("Frametime logging " + onOff(config.frameTimeLogEnabled) + ".");
		});
	}

	private static void handleMouseDiagnosticsKey() {
		handleToggleKey(mouseDiagnosticsKey, () -> {
			config.mouseDiagnosticsEnabled = !config.mouseDiagnosticsEnabled;
			resetMouseDiagnosticsSample();
			saveConfig();
			if (config.mouseDiagnosticsEnabled) {
				writeMouseDiagnosticsLogHeader();
			}
			sendOverlayMessage("Mouse diagnostics " + onOff(config.mouseDiagnosticsEnabled) + ".");
		});
	}

	/**
	 * Edge-triggered on isDown: one toggle per physical press, however long the key is held.
	 * Queued clicks are drained every tick so none pile up.
	 */
	private static void handleSimpleHudKey() {
		if (simpleHudKey == null) {
			return;
		}

		boolean keyDown = simpleHudKey.isDown();
		if (keyDown && !simpleHudKeyDown) {
			simpleHudKeyDown = true;
			config.simpleHudEnabled = !config.simpleHudEnabled;
			saveConfig();
			sendOverlayMessage("Simple HUD " + onOff(config.simpleHudEnabled) + ".");
		} else if (!keyDown) {
			simpleHudKeyDown = false;
		}

		while (simpleHudKey.consumeClick()) {
		}
	}

	private static void handlePingDisplayKey() {
		handleToggleKey(pingDisplayKey, () -> {
			config.pingDisplayEnabled = !config.pingDisplayEnabled;
			saveConfig();
			sendOverlayMessage("Ping display " + onOff(config.pingDisplayEnabled) + ".");
		});
	}

	private static void handlePingCategorySummaryKey() {
		handleToggleKey(pingCategorySummaryKey, () -> {
			config.pingCategorySummaryEnabled = !config.pingCategorySummaryEnabled;
			saveConfig();
			sendOverlayMessage("Ping category summary " + onOff(config.pingCategorySummaryEnabled) + ".");
		});
	}

	private static void handleKeepCrouchKey() {
		handleToggleKey(keepCrouchKey, () -> {
			config.keepCrouchEnabled = !config.keepCrouchEnabled;
			if (!config.keepCrouchEnabled) {
				resetKeepCrouchTracking();
			}
			saveConfig();
			sendOverlayMessage("Keep crouch " + onOff(config.keepCrouchEnabled) + ".");
		});
	}

	private static void handlePlayScreenFoldersKey() {
		handleToggleKey(playScreenFoldersKey, () -> {
			config.playScreenFoldersEnabled = !config.playScreenFoldersEnabled;
			saveConfig();
			sendOverlayMessage("Play screen folders " + onOff(config.playScreenFoldersEnabled) + ". Reopen the play screen to refresh.");
		});
	}

	private static void handleTimeOverrideKey() {
		handleToggleKey(timeOverrideKey, () -> {
			config.timeOverrideEnabled = !config.timeOverrideEnabled;
			saveConfig();
			sendOverlayMessage("Visual time override " + onOff(config.timeOverrideEnabled) + ".");
		});
	}

	private static void handleClearWeatherKey() {
		handleToggleKey(clearWeatherKey, () -> {
			config.clearWeatherEnabled = !config.clearWeatherEnabled;
			saveConfig();
			sendOverlayMessage("Clear weather override " + onOff(config.clearWeatherEnabled) + ".");
		});
	}

	private static void handlePerspectiveNametagKey() {
		handleToggleKey(perspectiveNametagKey, () -> {
			config.perspectiveNametagEnabled = !config.perspectiveNametagEnabled;
			saveConfig();
			sendOverlayMessage("Self nametag " + onOff(config.perspectiveNametagEnabled) + ".");
		});
	}

	private static void handleCycleProfileKey() {
		handleToggleKey(cycleProfileKey, () -> {
			String profileName = cycleProfile();
			sendOverlayMessage("Settings profile: " + profileName + ".");
		});
	}

	/**
	 * Runs the action once for each click queued since the last tick.
	 */
	private static void handleToggleKey(KeyMapping key, Runnable action) {
		if (key == null) {
			return;
		}
		while (key.consumeClick()) {
			action.run();
		}
	}

	private static void sendOverlayMessage(String message) {
		Minecraft client = Minecraft.getInstance();
		if (client.player != null) {
			client.player.sendOverlayMessage(Component.literal(message));
		}
	}

	/**
	 * When zoom is unavailable, the key state is cleared and any smooth camera setting that zoom
	 * took over is handed back.
	 */
	private static void handleZoomKey(Minecraft client) {
		if (zoomKey == null || !config.zoomEnabled || client.player == null) {
			zoomKeyDown = false;
			restoreSmoothCamera(client);
			return;
		}

		boolean wasZoomKeyDown = zoomKeyDown;
		zoomKeyDown = zoomKey.isDown();
		// A fresh press starts from the base zoom unless scroll steps are set to be remembered.
		if (zoomKeyDown && !wasZoomKeyDown && !config.zoomRememberScrollSteps) {
			zoomScrollStep = 0;
			zoomScrollAnimatedStep = 0.0D;
		}

		// The smooth camera follows the key every tick. applySmoothCamera and restoreSmoothCamera
		// check a flag, so they change the option only on a transition.
		if (zoomKeyDown && config.zoomCinematicCameraEnabled) {
			applySmoothCamera(client);
		} else {
			restoreSmoothCamera(client);
		}

		while (zoomKey.consumeClick()) {
		}
	}

	/**
	 * Freelook stays active only while the key is held. Any missing precondition ends it and
	 * restores the camera.
	 */
	private static void handlePerspectiveToggleKey(Minecraft client) {
		if (perspectiveToggleKey == null || !config.perspectiveFreelookEnabled || client.player == null || client.options == null) {
			disablePerspectiveFreelook(client, true);
			return;
		}

		boolean keyDown = perspectiveToggleKey.isDown();
		if (keyDown && !perspectiveFreelookActive) {
			enablePerspectiveFreelook(client);
		} else if (!keyDown && perspectiveFreelookActive) {
			disablePerspectiveFreelook(client, true);
		}

		// Sets third person again on every tick while active, so any perspective change made
		// during freelook is overridden.
		if (perspectiveFreelookActive) {
			client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		}

		while (perspectiveToggleKey.consumeClick()) {
		}
	}

	/**
	 * Starts the detached camera from the player's current view at the default distance,
	 * remembering the camera type to return to.
	 */
	private static void enablePerspectiveFreelook(Minecraft client) {
		if (client.player == null || client.options == null) {
			return;
		}

		perspectiveBefore = client.options.getCameraType();
		perspectivePitch = client.player.getXRot();
		perspectiveYaw = client.player.getYRot();
		perspectiveCameraDistance = DEFAULT_PERSPECTIVE_CAMERA_DISTANCE;
		perspectiveFreelookActive = true;
		client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
	}

	/**
	 * Does nothing when freelook is not active, so callers may call it every tick.
	 */
	private static void disablePerspectiveFreelook(Minecraft client, boolean restoreCamera) {
		if (!perspectiveFreelookActive) {
			return;
		}

		perspectiveFreelookActive = false;
		if (restoreCamera && client != null && client.options != null) {
			client.options.setCameraType(perspectiveBefore);
		}
	}

	/**
	 * Base factor times the per-step factor raised to the animated step. At 400 percent with 150
	 * percent per step, step 2 gives 9.0 and step -3 gives about 1.19. The result is clamped to
	 * 0.8..50.
	 */
	private static double currentZoomFactor() {
		double baseFactor = config.zoomFactorPercent / 100.0D;
		if (!config.zoomScrollEnabled || Math.abs(zoomScrollAnimatedStep) <= 0.0001D) {
			return baseFactor;
		}

		double perStepFactor = config.zoomPerStepPercent / 100.0D;
		double steppedFactor = baseFactor * Math.pow(perStepFactor, zoomScrollAnimatedStep);
		return clamp(steppedFactor, MIN_ZOOM_FOV_DIVISOR, MAX_ZOOM_FOV_DIVISOR);
	}

	/**
	 * The first call only records the current step, and with smoothing off the animated step
	 * tracks the target directly. When the target changes mid-animation, the new animation starts
	 * from the current animated value, so there is no jump. The duration is smoothness times 4.2
	 * ms (70 percent gives 294 ms), eased by smoothStep.
	 */
	private static void updateZoomScrollStep() {
		long now = System.nanoTime();

		if (zoomScrollAnimationStartNanos == 0L) {
			zoomScrollAnimationStartNanos = now;
			zoomScrollAnimatedStep = zoomScrollStep;
			zoomScrollAnimationStartStep = zoomScrollStep;
			zoomScrollAnimationTargetStep = zoomScrollStep;
			return;
		}

		if (!config.zoomScrollSmoothTransitionEnabled || !config.zoomScrollEnabled) {
			zoomScrollAnimatedStep = zoomScrollStep;
			zoomScrollAnimationStartStep = zoomScrollStep;
			zoomScrollAnimationTargetStep = zoomScrollStep;
			zoomScrollAnimationStartNanos = now;
			return;
		}

		if (zoomScrollAnimationTargetStep != zoomScrollStep) {
			zoomScrollAnimationStartStep = zoomScrollAnimatedStep;
			zoomScrollAnimationTargetStep = zoomScrollStep;
			zoomScrollAnimationStartNanos = now;
		}

		int durationMs = (int) Math.round(config.zoomScrollSmoothnessPercent * 4.2D);
		if (durationMs <= 0) {
			zoomScrollAnimatedStep = zoomScrollStep;
			return;
		}

		double elapsedSeconds = Math.max(0.0D, (now - zoomScrollAnimationStartNanos) / 1_000_000_000.0D);
		double progress = Math.min(1.0D, elapsedSeconds / (durationMs / 1000.0D));
		double eased = smoothStep(progress);
		zoomScrollAnimatedStep = zoomScrollAnimationStartStep + (zoomScrollAnimationTargetStep - zoomScrollAnimationStartStep) * eased;

		// Snaps exactly to the target at the end, so floating-point error does not leave a
		// fractional step.
		if (progress >= 1.0D) {
			zoomScrollAnimatedStep = zoomScrollStep;
		}
	}

	/**
	 * Saves the player's own setting only once per zoom hold.
	 */
	private static void applySmoothCamera(Minecraft client) {
		if (client.options == null || zoomSmoothCameraApplied) {
			return;
		}

		previousSmoothCamera = client.options.smoothCamera;
		client.options.smoothCamera = true;
		zoomSmoothCameraApplied = true;
	}

	private static void restoreSmoothCamera(Minecraft client) {
		if (client.options == null || !zoomSmoothCameraApplied) {
			return;
		}

		client.options.smoothCamera = previousSmoothCamera;
		zoomSmoothCameraApplied = false;
	}

	/**
	 * Moves progress toward 1 while the zoom key is held and toward 0 otherwise, by the frame time
	 * divided by the zoom-in or zoom-out time. A 16 ms frame with a 300 ms time moves about 0.053,
	 * so a full zoom takes about 19 frames. The frame delta is capped at 0.25 seconds, so a long
	 * stall moves progress by at most that much time.
	 */
	private static void updateZoomProgress() {
		long now = System.nanoTime();
		if (lastZoomNanos == 0L) {
			lastZoomNanos = now;
			zoomProgress = zoomKeyDown && config.zoomEnabled ? 1.0D : 0.0D;
			return;
		}

		double deltaSeconds = Math.max(0.0D, Math.min(0.25D, (now - lastZoomNanos) / 1_000_000_000.0D));
		lastZoomNanos = now;
		double target = zoomKeyDown && config.zoomEnabled ? 1.0D : 0.0D;

		if (!config.zoomSmoothTransitionEnabled) {
			zoomProgress = target;
			return;
		}

		// The duration depends on direction: the zoom-in time while rising, the zoom-out time
		// while falling.
		int durationMs = target > zoomProgress ? config.zoomInTimeMs : config.zoomOutTimeMs;
		if (durationMs <= 0) {
			zoomProgress = target;
			return;
		}

		double step = deltaSeconds / (durationMs / 1000.0D);
		if (target > zoomProgress) {
			zoomProgress = Math.min(target, zoomProgress + step);
		} else {
			zoomProgress = Math.max(target, zoomProgress - step);
		}
	}

	/**
	 * Called on a short release of the entity-hider key; the change is saved at once.
	 */
	private static void toggleEntityHiderFromKey() {
		config.entityHiderEnabled = !config.entityHiderEnabled;
		saveConfig();

		Minecraft client = Minecraft.getInstance();
		if (client.player != null) {
			client.player.sendOverlayMessage(Component.literal("Entity hider " + onOff(config.entityHiderEnabled) + "."));
		}
	}

	private static void togglePingDisplayFromKey() {
		config.pingDisplayEnabled = !config.pingDisplayEnabled;
		saveConfig();

		Minecraft client = Minecraft.getInstance();
		if (client.player != null) {
			client.player.sendOverlayMessage(Component.literal("Ping display " + onOff(config.pingDisplayEnabled) + "."));
		}
	}

	/**
	 * Adds the looked-at player's UUID and name, skipping entries already present. The config is
	 * saved even when nothing new was added.
	 */
	private static int allowTarget(FabricClientCommandSource source) {
		Minecraft client = Minecraft.getInstance();
		if (!(client.hitResult instanceof EntityHitResult hitResult)) {
			send(source, "Look at a player first, then run /entityhider allow target.");
			return 0;
		}

		Entity entity = hitResult.getEntity();
		if (!(entity instanceof Player player)) {
			send(source, "That target is not a player.");
			return 0;
		}

		String uuid = uuidString(entity);
		String name = playerName(player);
		if (uuid != null && !config.visibleUuids.contains(uuid)) {
			config.visibleUuids.add(uuid);
		}
		if (name != null && !containsIgnoreCase(config.visibleNames, name)) {
			config.visibleNames.add(name);
		}
		saveConfig();

		send(source, "Allowed " + (name == null ? "target" : name) + ".");
		return 1;
	}

	/**
	 * Names are stored trimmed and with their original case. Duplicates are detected without
	 * regard to case.
	 */
	private static int allowName(FabricClientCommandSource source, String name) {
		String cleaned = name.trim();
		if (cleaned.isEmpty()) {
			send(source, "Name cannot be empty.");
			return 0;
		}

		if (!containsIgnoreCase(config.visibleNames, cleaned)) {
			config.visibleNames.add(cleaned);
			saveConfig();
		}

		send(source, "Allowed name " + cleaned + ".");
		return 1;
	}

	/**
	 * Stored in canonical UUID.toString form, so shouldHide can compare plain strings.
	 */
	private static int allowUuid(FabricClientCommandSource source, String uuid) {
		String normalized = normalizeUuid(uuid);
		if (normalized == null) {
			send(source, "That UUID is not valid.");
			return 0;
		}

		if (!config.visibleUuids.contains(normalized)) {
			config.visibleUuids.add(normalized);
			saveConfig();
		}

		send(source, "Allowed UUID " + normalized + ".");
		return 1;
	}

	/**
	 * Removes the first match without regard to case. It saves in both outcomes and returns 0 when
	 * nothing matched.
	 */
	private static int removeName(FabricClientCommandSource source, String name) {
		boolean removed = removeIgnoreCase(config.visibleNames, name);
		saveConfig();
		send(source, removed ? "Removed name " + name + "." : "Name was not in the allowlist.");
		return removed ? 1 : 0;
	}
	/**
	 * Frame graph layout: 160 one-pixel sample columns by 44 pixels, a 22-pixel band below for the
	 * stats text, and a full-height scale of at least 50 ms.
	 */
	private static final int FRAME_GRAPH_WIDTH = 160;
	private static final int FRAME_GRAPH_HEIGHT = 44;
	private static final int FRAME_GRAPH_LABEL_HEIGHT = 22;
	private static final int FRAME_GRAPH_TEXT_OFFSET = 4;
	private static final double FRAME_GRAPH_16MS_LINE_MS = 16.67D;
	private static final double FRAME_GRAPH_MIN_FULL_HEIGHT_MS = 50.0D;

	private static int removeUuid(FabricClientCommandSource source, String uuid) {
		String normalized = normalizeUuid(uuid);
		if (normalized == null) {
			send(source, "That UUID is not valid.");
			return 0;
		}
		// Matching uses the normalized form, so any letter case or surrounding spaces in the
		// argument still find the entry.
		boolean removed = config.visibleUuids.remove(normalized);
		saveConfig();
		send(source, removed ? "Removed UUID " + normalized + "." : "UUID was not in the allowlist.");
		return removed ? 1 : 0;
	}

	private static int clearAllowlist(FabricClientCommandSource source) {
		config.visibleNames.clear();
		config.visibleUuids.clear();
		saveConfig();
		send(source, "Entity hider allowlist cleared.");
		return 1;
	}

	private static int listAllowlist(FabricClientCommandSource source) {
		String names = config.visibleNames.isEmpty() ? "none" : String.join(", ", config.visibleNames);
		String uuids = config.visibleUuids.isEmpty() ? "none" : String.join(", ", config.visibleUuids);
		send(source, "Allowed names: " + names);
		send(source, "Allowed UUIDs: " + uuids);
		return 1;
	}

	private static int setRadiusEnabled(FabricClientCommandSource source, boolean enabled) {
		config.radiusEnabled = enabled;
		saveConfig();
		send(source, "Entity hider radius " + onOff(enabled) + ".");
		return 1;
	}

	/**
	 * Setting a radius also turns radius mode on.
	 */
	private static int setRadiusBlocks(FabricClientCommandSource source, float blocks) {
		config.radiusBlocks = Math.max(1.0F, Math.min(512.0F, blocks));
		config.radiusEnabled = true;
		saveConfig();
		send(source, "Entity hider radius set to " + formatBlocks(config.radiusBlocks) + " blocks.");
		return 1;
	}

	// Keeps the sneak key held while a screen is open if the player was sneaking when it opened.
	private static void applyKeepCrouch(Minecraft client) {
		if (client.options == null) {
			return;
		}

		// When the feature is off or there is no player, tracking is cleared so nothing is held
		// later.
		if (!config.keepCrouchEnabled || client.player == null) {
			resetKeepCrouchTracking();
			return;
		}

		// With no screen open: if a screen has just closed while sneaking was preserved and the
		// key is up, the key is pressed again so the player keeps crouching. The saved sneak state
		// is then refreshed from the current one.
		if (currentScreen(client) == null) {
			if (inScreenWhileKeepingCrouch) {
				if (preserveSneakInScreen && !client.options.keyShift.isDown()) {
					client.options.keyShift.setDown(true);
					holdingSneak = true;
				}
			}
			preserveSneakInScreen = isSneaking(client.player, client.options.keyShift.isDown());
			inScreenWhileKeepingCrouch = false;
			return;
		}

		// The first tick with a screen open records whether the player was sneaking. Later ticks
		// can only turn preservation on, never off.
		if (!inScreenWhileKeepingCrouch) {
			preserveSneakInScreen = isSneaking(client.player, client.options.keyShift.isDown());
			inScreenWhileKeepingCrouch = true;
		} else if (isSneaking(client.player, client.options.keyShift.isDown())) {
			preserveSneakInScreen = true;
		}

		// Forces the sneak key down on each tick where it is needed and not already down.
		if (preserveSneakInScreen && !client.options.keyShift.isDown()) {
			client.options.keyShift.setDown(true);
			holdingSneak = true;
		}
	}

	private static void resetKeepCrouchTracking() {
		holdingSneak = false;
		preserveSneakInScreen = false;
		inScreenWhileKeepingCrouch = false;
	}

	/**
	 * Builds the enabled text lines, draws each at the configured scale, then draws the equipment
	 * column 4 pixels lower. It returns the y below everything drawn, at least 6, for the next HUD
	 * block. With right alignment, x is measured from the right edge, so an X of 6 on a 427-wide
	 * GUI gives 421.
	 */
	private static int renderSimpleHudOverlay(GuiGraphicsExtractor graphics, Minecraft client) {
		Player player = client.player;
		Font font = client.font;
		int x = config.simpleHudX;
		int y = config.simpleHudY;
		boolean alignRight = SIMPLE_HUD_ALIGN_RIGHT.equals(normalizedSimpleHudAlignment());
		if (alignRight) {
			x = Math.max(0, graphics.guiWidth() - config.simpleHudX);
		}

		int nextY = y;
		ArrayList<String> lines = new ArrayList<>();
		if (config.simpleHudCoordinatesEnabled) {
			lines.add(coordinateLine(client, player));
		}
		if (config.simpleHudChunkCoordinatesEnabled) {
			lines.add(chunkCoordinateLine(player));
		}
		if (config.simpleHudFpsEnabled) {
			lines.add(client.getFps() + " fps");
		}
		if (config.simpleHudPingEnabled) {
			int ping = currentPing(client);
			lines.add(ping < 0 ? "? ms" : ping + " ms");
		}
		if (config.simpleHudHealthEnabled) {
			lines.add("HP: " + roundedTenth(player.getHealth()) + "/" + roundedTenth(player.getMaxHealth()));
		}

		int color = 0xFF000000 | (config.simpleHudTextColor & 0x00FFFFFF);
		for (String line : lines) {
			nextY += drawSimpleHudText(graphics, font, line, x, nextY, color, alignRight);
		}

		if (config.simpleHudEquipmentEnabled) {
			nextY += renderSimpleHudEquipment(graphics, client, x, nextY + 4, alignRight);
		}

		return Math.max(nextY + 4, 6);
	}

	/**
	 * With right alignment, the 68-pixel rows are placed 72 pixels left of x. Returns the height
	 * used, which is 0 when nothing was drawn.
	 */
	private static int renderSimpleHudEquipment(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, boolean alignRight) {
		Player player = client.player;
		int iconX = alignRight ? Math.max(0, x - 72) : x;
		int rowY = y;

		if (config.simpleHudArmorEnabled) {
			rowY = renderEquipmentRow(graphics, client, player.getItemBySlot(EquipmentSlot.HEAD), iconX, rowY, false);
			rowY = renderEquipmentRow(graphics, client, player.getItemBySlot(EquipmentSlot.CHEST), iconX, rowY, false);
			rowY = renderEquipmentRow(graphics, client, player.getItemBySlot(EquipmentSlot.LEGS), iconX, rowY, false);
			rowY = renderEquipmentRow(graphics, client, player.getItemBySlot(EquipmentSlot.FEET), iconX, rowY, false);
		}

		if (config.simpleHudHeldItemsEnabled) {
			rowY = renderEquipmentRow(graphics, client, player.getMainHandItem(), iconX, rowY, false);
			if (config.simpleHudOffhandEnabled) {
				rowY = renderEquipmentRow(graphics, client, player.getOffhandItem(), iconX, rowY, false);
			}
		}

		return Math.max(0, rowY - y);
	}

	/**
	 * Each row is 18 pixels plus a 4-pixel gap. Hidden stacks return y unchanged, so they leave no
	 * blank rows.
	 */
	private static int renderEquipmentRow(GuiGraphicsExtractor graphics, Minecraft client, ItemStack stack, int x, int y, boolean force) {
		if (!force && !shouldShowEquipmentStack(stack)) {
			return y;
		}

		int rowHeight = 18;
		int rowWidth = 68;
		if (config.simpleHudTextBackgroundEnabled) {
			graphics.fill(x - 2, y - 1, x + rowWidth + 2, y + rowHeight + 1, 0x66000000);
		}

		graphics.item(stack, x, y);
		String label = equipmentLabel(stack);
		if (!label.isEmpty()) {
			graphics.text(client.font, label, x + 24, y + 5, 0xFF000000 | (config.simpleHudTextColor & 0x00FFFFFF), true);
		}

		return y + rowHeight + 4;
	}

	/**
	 * With the non-tools option off, only damageable items and stacks of more than one item are
	 * shown.
	 */
	private static boolean shouldShowEquipmentStack(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}

		return config.simpleHudShowNonToolsArmor || stack.isDamageableItem() || stack.getCount() > 1;
	}

	/**
	 * Remaining durability takes priority over the stack count. For example, a max damage of 1561
	 * with 61 damage shows 1500.
	 */
	private static String equipmentLabel(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return "";
		}

		if (config.simpleHudDurabilityEnabled && stack.isDamageableItem()) {
			return Integer.toString(Math.max(0, stack.getMaxDamage() - stack.getDamageValue()));
		}

		if (config.simpleHudBlockCountEnabled && stack.getCount() > 1) {
			return Integer.toString(stack.getCount());
		}

		return "";
	}

	/**
	 * Scales the pose, so coordinates are divided by the scale to land at the requested screen
	 * position: at 150 percent, x 6 becomes 4. Right alignment subtracts the text width in scaled
	 * units, so the line ends at x. Returns the scaled line height, for example 15 at 150 percent.
	 */
	private static int drawSimpleHudText(GuiGraphicsExtractor graphics, Font font, String text, int screenX, int screenY, int color, boolean alignRight) {
		float scale = config.simpleHudTextScale / 100.0F;
		int width = font.width(text);
		int logicalX = Math.round(screenX / scale);
		int logicalY = Math.round(screenY / scale);
		if (alignRight) {
			logicalX -= width;
		}

		graphics.pose().pushMatrix();
		graphics.pose().scale(scale, scale);
		if (config.simpleHudTextBackgroundEnabled) {
			graphics.fill(logicalX - 2, logicalY - 1, logicalX + width + 2, logicalY + 10, 0x66000000);
		}
		graphics.text(font, text, logicalX, logicalY, color, true);
		graphics.pose().popMatrix();
		return Math.max(1, Math.round(10.0F * scale));
	}

	private static String coordinateLine(Minecraft client, Player player) {
		return player.getBlockX() + ", " + player.getBlockY() + ", " + player.getBlockZ()
				+ " (" + dimensionLabel(client) + " " + directionLabel(player.getYRot()) + ")";
	}

	/**
	 * floorMod keeps in-chunk offsets within 0..15 for negative coordinates, so block -1 gives 15.
	 */
	private static String chunkCoordinateLine(Player player) {
		ChunkPos chunk = player.chunkPosition();
		int localX = Math.floorMod(player.getBlockX(), 16);
		int localZ = Math.floorMod(player.getBlockZ(), 16);
		return "Chunk: " + chunk.x() + ", " + chunk.z() + " (" + localX + ", " + localZ + ")";
	}

	/**
	 * Known vanilla dimensions get short names; any other dimension shows its identifier path.
	 */
	private static String dimensionLabel(Minecraft client) {
		if (client.level == null) {
			return "World";
		}

		String path = client.level.dimension().identifier().getPath();
		return switch (path) {
			case "overworld" -> "Overworld";
			case "the_nether" -> "Nether";
			case "the_end" -> "End";
			default -> path;
		};
	}

	/**
	 * Divides yaw into four 90-degree sectors centered on the axes: 0 is South, 90 is West, 180 is
	 * North and -90 is East. A yaw of 45 falls into West.
	 */
	private static String directionLabel(float yaw) {
		int direction = Math.floorMod((int) Math.floor((yaw * 4.0F / 360.0F) + 0.5F), 4);
		return switch (direction) {
			case 0 -> "South +Z";
			case 1 -> "West -X";
			case 2 -> "North -Z";
			default -> "East +X";
		};
	}

	/**
	 * Whole values print with no decimal: 20.0 gives "20" and 7.5 gives "7.5".
	 */
	private static String roundedTenth(float value) {
		if (value == Math.round(value)) {
			return Integer.toString(Math.round(value));
		}

		return String.format(Locale.ROOT, "%.1f", value);
	}

	/**
	 * The first call only starts timing. GC deltas are taken on every frame, including discarded
	 * ones, so they always cover the time since the previous frame. Frames of zero length or
	 * longer than 10 seconds are dropped.
	 */
	private static void recordFrameTime() {
		long now = System.nanoTime();
		if (lastFrameTimeNanos == 0L) {
			lastFrameTimeNanos = now;
			return;
		}

		double frameMs = (now - lastFrameTimeNanos) / 1_000_000.0D;
		lastFrameTimeNanos = now;
		updateGcSnapshot();
		if (frameMs <= 0.0D || frameMs > 10_000.0D) {
			return;
		}

		frameTimesMs[frameTimeIndex] = frameMs;
		frameTimeIndex = (frameTimeIndex + 1) % frameTimesMs.length;
		frameTimeCount = Math.min(frameTimeCount + 1, frameTimesMs.length);
		// Spikes are counted into the current mouse sample only while mouse diagnostics are
		// running.
		if (config.mouseDiagnosticsEnabled) {
			mouseWorstFrameMsThisSecond = Math.max(mouseWorstFrameMsThisSecond, frameMs);
			if (frameMs >= config.frameStutterThresholdMs) {
				mouseFrameSpikesThisSecond++;
			}
		}

		// Only frames at or above the threshold are logged.
		if (config.frameTimeLogEnabled && frameMs >= config.frameStutterThresholdMs) {
			logFrameSpike(frameMs);
		}
	}

	/**
	 * The vertical scale is 50 ms or twice the threshold, whichever is larger. With the default 25
	 * ms threshold, a 25 ms frame fills 22 of the 44 pixels. A faint band marks the 16.67 ms level
	 * and an orange line marks the threshold.
	 */
	private static void renderFrameTimeGraph(GuiGraphicsExtractor graphics, Minecraft client, int startY) {
		if (!config.frameTimeGraphEnabled || frameTimeCount == 0 || client.font == null) {
			return;
		}

		int x = 6;
		int y = Math.max(6, startY);
		int width = FRAME_GRAPH_WIDTH;
		int height = FRAME_GRAPH_HEIGHT;
		double latest = latestFrameTime();
		double average = averageFrameTime();
		double worst = worstFrameTime();
		double onePercentLowFps = onePercentLowFps();
		double scaleMs = Math.max(FRAME_GRAPH_MIN_FULL_HEIGHT_MS, config.frameStutterThresholdMs * 2.0D);

		graphics.fill(x - 2, y - 2, x + width + 2, y + height + FRAME_GRAPH_LABEL_HEIGHT, 0xAA000000);

		int fpsLineY = y + height - (int) Math.round(Math.min(height, height * FRAME_GRAPH_16MS_LINE_MS / scaleMs));
		graphics.fill(x, fpsLineY, x + width, y + height, 0x22228822);
		int thresholdY = y + height - (int) Math.round(Math.min(height, height * config.frameStutterThresholdMs / scaleMs));
		graphics.fill(x, thresholdY, x + width, thresholdY + 1, 0x88FFAA00);

		// One column per sample, oldest on the left.
		for (int i = 0; i < width; i++) {
			// Because the width equals the buffer length, i = 0 lands on frameTimeIndex, the
			// oldest slot. Slots not yet filled hold zero and are skipped.
			int index = Math.floorMod(frameTimeIndex - width + i, frameTimesMs.length);
			double frameMs = frameTimesMs[index];
			if (frameMs <= 0.0D) {
				continue;
			}

			int barHeight = Math.max(1, (int) Math.round(Math.min(height, height * frameMs / scaleMs)));
			// Red at or above the threshold, yellow above 16.67 ms, green otherwise.
			int color = frameMs >= config.frameStutterThresholdMs ? 0xFFFF5555 : frameMs > FRAME_GRAPH_16MS_LINE_MS ? 0xFFFFFF55 : 0xFF55FF55;
			graphics.fill(x + i, y + height - barHeight, x + i + 1, y + height, color);
		}

		String stats = "Frame " + formatMs(latest) + " ms"
				+ "  avg " + formatMs(average)
				+ "  worst " + formatMs(worst)
				+ "  1% low " + Math.round(onePercentLowFps) + " fps";
		graphics.text(client.font, stats, x, y + height + FRAME_GRAPH_TEXT_OFFSET, 0xFFFFFFFF, true);
	}

	/**
	 * The newest sample sits just before the write index.
	 */
	private static double latestFrameTime() {
		return frameTimeCount == 0 ? 0.0D : frameTimesMs[Math.floorMod(frameTimeIndex - 1, frameTimesMs.length)];
	}

	/**
	 * Reads slots 0 to count-1, which are exactly the filled slots whether or not the buffer has
	 * wrapped.
	 */
	private static double averageFrameTime() {
		if (frameTimeCount == 0) {
			return 0.0D;
		}

		double total = 0.0D;
		for (int index = 0; index < frameTimeCount; index++) {
			total += frameTimesMs[index];
		}

		return total / frameTimeCount;
	}

	private static double worstFrameTime() {
		double worst = 0.0D;
		for (int index = 0; index < frameTimeCount; index++) {
			worst = Math.max(worst, frameTimesMs[index]);
		}

		return worst;
	}

	// FPS of the frame time at the 99th percentile of the recorded samples.
	private static double onePercentLowFps() {
		if (frameTimeCount == 0) {
			return 0.0D;
		}

		double[] copy = Arrays.copyOf(frameTimesMs, frameTimeCount);
		Arrays.sort(copy);
		// With 160 samples, the index is floor(158.4) - 1 = 157 in the ascending sort, and a 40 ms
		// frame there gives 25 fps.
		int index = Math.max(0, (int) Math.floor(frameTimeCount * 0.99D) - 1);
		double frameMs = copy[index];
		return frameMs <= 0.0D ? 0.0D : 1000.0D / frameMs;
	}

	/**
	 * Builds the CSV line on the calling thread, where client state is read, and hands only the
	 * file write to the background worker. If the worker rejects the task after shutdown, the line
	 * is dropped.
	 */
	private static void logFrameSpike(double frameMs) {
		Path path = frameLogPath;
		if (path == null) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		Runtime runtime = Runtime.getRuntime();
		long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / 1_048_576L;
		long totalMb = runtime.totalMemory() / 1_048_576L;
		String screen = currentScreenName(client);
		// The server address goes through safeCsv, so commas in it cannot shift columns.
		String server = client.getCurrentServer() == null ? "singleplayer_or_unknown" : safeCsv(client.getCurrentServer().ip);
		String line = System.currentTimeMillis()
				+ "," + formatMs(frameMs)
				+ "," + formatMs(averageFrameTime())
				+ "," + formatMs(worstFrameTime())
				+ "," + latestGcCollectionDelta
				+ "," + latestGcTimeDeltaMs
				+ "," + usedMb
				+ "," + totalMb
				+ "," + safeCsv(screen)
				+ "," + (client.level == null ? "no" : "yes")
				+ "," + server
				+ "," + (client.options == null ? "unknown" : client.options.enableVsync().get())
				+ "," + (client.options == null ? "unknown" : client.options.framerateLimit().get())
				+ "\n";

		try {
			FRAME_LOG_EXECUTOR.execute(() -> appendFrameLogLine(path, line));
		} catch (RejectedExecutionException ignored) {
		}
	}

	private static void writeFrameLogHeader() {
		writeFrameLogHeader(frameLogPath);
	}

	/**
	 * Writes the header only when the file does not exist, so an existing log keeps growing.
	 */
	private static void writeFrameLogHeader(Path path) {
		if (path == null || Files.exists(path)) {
			return;
		}

		try {
			Files.createDirectories(path.getParent());
			Files.writeString(path, FRAME_TIME_LOG_HEADER, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException ignored) {
		}
	}

	/**
	 * Runs on the worker thread. Creating the directory and header here as well means a log
	 * deleted while the game runs is started again with a header.
	 */
	private static void appendFrameLogLine(Path path, String line) {
		try {
			Files.createDirectories(path.getParent());
			writeFrameLogHeader(path);
			Files.writeString(path, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException ignored) {
		}
	}

	private static void writeMouseDiagnosticsLogHeader() {
		writeMouseDiagnosticsLogHeader(mouseDiagnosticsLogPath);
	}

	private static void writeMouseDiagnosticsLogHeader(Path path) {
		if (path == null || Files.exists(path)) {
			return;
		}

		try {
			Files.createDirectories(path.getParent());
			Files.writeString(path, MOUSE_DIAGNOSTICS_LOG_HEADER, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException ignored) {
		}
	}

	/**
	 * Publishes the finished sample to the latest fields, queues its log line, then starts the
	 * next sample at the same instant, so no time is lost between samples.
	 */
	private static void publishMouseDiagnosticsSample(long now) {
		int eventCount = mouseEventsThisSecond;
		int activeEventCount = activeMouseEventsThisSecond;
		double pixels = mousePixelsThisSecond;
		double maxGapMs = mouseMaxEventGapMs;
		int spikeCount = mouseFrameSpikesThisSecond;
		double worstFrameMs = mouseWorstFrameMsThisSecond;
		latestMouseEventsPerSecond = eventCount;
		latestActiveMouseEventsPerSecond = activeEventCount;
		latestMousePixelsPerSecond = pixels;
		latestMouseMaxEventGapMs = maxGapMs;
		latestMouseFrameSpikesPerSecond = spikeCount;
		latestMouseWorstFrameMs = worstFrameMs;
		logMouseDiagnosticsSample(eventCount, activeEventCount, pixels, maxGapMs, spikeCount, worstFrameMs);
		resetMouseDiagnosticsSample(now);
	}

	/**
	 * A full reset also forgets the last position and event time, so the first event afterwards
	 * adds no distance and no gap.
	 */
	private static void resetMouseDiagnosticsSample() {
		resetMouseDiagnosticsSample(System.nanoTime());
		mouseHasLastPosition = false;
		mouseLastEventNanos = 0L;
	}

	private static void resetMouseDiagnosticsSample(long sampleStartNanos) {
		mouseSampleStartNanos = sampleStartNanos;
		mouseEventsThisSecond = 0;
		activeMouseEventsThisSecond = 0;
		mousePixelsThisSecond = 0.0D;
		mouseMaxEventGapMs = 0.0D;
		mouseFrameSpikesThisSecond = 0;
		mouseWorstFrameMsThisSecond = 0.0D;
	}

	/**
	 * Collects the context on the calling thread and leaves the file write to the shared worker,
	 * as logFrameSpike does.
	 */
	private static void logMouseDiagnosticsSample(int eventCount, int activeEventCount, double pixels, double maxGapMs, int spikeCount, double worstFrameMs) {
		Path path = mouseDiagnosticsLogPath;
		if (path == null) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		String screen = currentScreenName(client);
		String server = client.getCurrentServer() == null ? "singleplayer_or_unknown" : safeCsv(client.getCurrentServer().ip);
		String options = optionValue(client.options, "rawMouseInput") + ","
				+ currentFullscreenState(client) + ","
				+ optionValue(client.options, "enableVsync") + ","
				+ optionValue(client.options, "framerateLimit");
		String diagnosis = diagnoseMouseSample(activeEventCount, spikeCount);
		String line = System.currentTimeMillis()
				+ "," + eventCount
				+ "," + activeEventCount
				+ "," + formatMs(pixels)
				+ "," + formatMs(maxGapMs)
				+ "," + spikeCount
				+ "," + formatMs(worstFrameMs)
				+ "," + formatMs(latestFrameTime())
				+ "," + formatMs(averageFrameTime())
				+ "," + formatMs(worstFrameTime())
				+ "," + latestGcCollectionDelta
				+ "," + latestGcTimeDeltaMs
				+ "," + safeCsv(screen)
				+ "," + (client.level == null ? "no" : "yes")
				+ "," + server
				+ "," + options
				+ ","
				+ diagnosis
				+ "\n";

		try {
			FRAME_LOG_EXECUTOR.execute(() -> appendMouseDiagnosticsLogLine(path, line));
		} catch (RejectedExecutionException ignored) {
		}
	}

	// Names of up to 16 letters, digits or underscores; a leading dot marks a non-Java player.
	private static boolean isJavaPlayerName(String name) {
		if (name == null || name.isBlank() || name.startsWith(".") || name.length() > 16) {
			return false;
		}

		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean validCharacter = (c >= 'A' && c <= 'Z')
				|| (c >= 'a' && c <= 'z')
				|| (c >= '0' && c <= '9')
				|| c == '_';
			if (!validCharacter) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Worker-thread append that mirrors appendFrameLogLine.
	 */
	private static void appendMouseDiagnosticsLogLine(Path path, String line) {
		try {
			Files.createDirectories(path.getParent());
			writeMouseDiagnosticsLogHeader(path);
			Files.writeString(path, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
		}
	}

	// 500 or more mouse events in a sample counts as high input.
	private static String diagnoseMouseSample(int activeEventCount, int spikeCount) {
		// Checks run from most to least specific: spikes with high input, spikes with any
		// movement, spikes alone, high input alone, and otherwise stable.
		if (spikeCount > 0 && activeEventCount >= 500) {
			return "frame_spikes_during_high_mouse_input";
		}

		if (spikeCount > 0 && activeEventCount > 0) {
			return "frame_spikes_during_mouse_input";
		}

		if (spikeCount > 0) {
			return "frame_spikes_without_mouse_input";
		}

		if (activeEventCount >= 500) {
			return "high_mouse_input_no_frame_spikes";
		}

		return "stable";
	}

	/**
	 * Calls options.methodName().get() through reflection. Any missing piece yields "unknown".
	 */
	private static String optionValue(Object options, String methodName) {
		Object option = callObjectMethod(options, methodName);
		Object value = callObjectMethod(option, "get");
		return value == null ? "unknown" : safeCsv(String.valueOf(value));
	}

	/**
	 * Uses the same reflective approach to read the window's fullscreen state.
	 */
	private static String currentFullscreenState(Minecraft client) {
		Object window = callObjectMethod(client, "getWindow");
		Object fullscreen = callObjectMethod(window, "isFullscreen");
		return fullscreen == null ? "unknown" : safeCsv(String.valueOf(fullscreen));
	}

	/**
	 * Stops accepting tasks and waits up to 2 seconds for queued lines, then interrupts the
	 * worker. If this thread is interrupted while waiting, its interrupt flag is restored.
	 */
	private static void shutdownFrameLogWorker() {
		FRAME_LOG_EXECUTOR.shutdown();
		try {
			if (!FRAME_LOG_EXECUTOR.awaitTermination(2L, TimeUnit.SECONDS)) {
				FRAME_LOG_EXECUTOR.shutdownNow();
			}
		} catch (InterruptedException ignored) {
			FRAME_LOG_EXECUTOR.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Appends a new dated block on each call. Returns the path written, or null on failure.
	 */
	private static Path writePcSpecsLog() {
		if (pcSpecsLogPath == null) {
			return null;
		}

		try {
			Files.createDirectories(pcSpecsLogPath.getParent());
			Files.writeString(pcSpecsLogPath, collectPcSpecs(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return pcSpecsLogPath;
		} catch (IOException | RuntimeException ignored) {
			return null;
		}
	}

	/**
	 * Gathered from JVM system properties, the environment and Runtime. Memory values are whole
	 * megabytes.
	 */
	private static String collectPcSpecs() {
		Runtime runtime = Runtime.getRuntime();
		long maxMb = runtime.maxMemory() / 1048576L;
		long totalMb = runtime.totalMemory() / 1048576L;
		long freeMb = runtime.freeMemory() / 1048576L;
		Minecraft client = Minecraft.getInstance();
		return "=== ZFD Utilities PC Specs " + System.currentTimeMillis() + " ===\nOS: "
			+ System.getProperty("os.name", "unknown") + " " + System.getProperty("os.version", "unknown") + " "
			+ System.getProperty("os.arch", "unknown") + "\nCPU: " + envOrUnknown("PROCESSOR_IDENTIFIER")
			+ "\nCPU cores visible to Java: " + runtime.availableProcessors()
			+ "\nGPU/backend: see latest.log startup lines from Minecraft/Sodium\nJava: "
			+ System.getProperty("java.vendor", "unknown") + " " + System.getProperty("java.version", "unknown")
			+ "\nMinecraft: " + client.getLaunchedVersion() + "\nAllocated memory MB: total=" + totalMb + ", free="
			+ freeMb + ", max=" + maxMb + "\n\n";
	}

	private static String envOrUnknown(String name) {
		String value = System.getenv(name);
		return value == null || value.isBlank() ? "unknown" : value;
	}

	// Stores the GC count and time since the previous call; the first call only records a baseline.
	private static void updateGcSnapshot() {
		long count = 0L;
		long time = 0L;
		List<GarbageCollectorMXBean> collectors = ManagementFactory.getGarbageCollectorMXBeans();
		for (GarbageCollectorMXBean collector : collectors) {
			long collectorCount = collector.getCollectionCount();
			long collectorTime = collector.getCollectionTime();
			// Collector beans report -1 when a value is undefined, so only positive values are
			// summed.
			if (collectorCount > 0L) {
				count += collectorCount;
			}

			if (collectorTime > 0L) {
				time += collectorTime;
			}
		}

		// Negative deltas are floored at 0.
		latestGcCollectionDelta = lastGcCollectionCount < 0L ? 0L : Math.max(0L, count - lastGcCollectionCount);
		latestGcTimeDeltaMs = lastGcCollectionTimeMs < 0L ? 0L : Math.max(0L, time - lastGcCollectionTimeMs);
		lastGcCollectionCount = count;
		lastGcCollectionTimeMs = time;
	}

	/**
	 * Replaces commas with semicolons and line breaks with spaces, so a value stays in one column
	 * on one line. A null value becomes empty.
	 */
	private static String safeCsv(String value) {
		if (value == null) {
			return "";
		}

		return value.replace(',', ';').replace('\n', ' ').replace('\r', ' ');
	}

	/**
	 * The player counts as sneaking if the key is down or any of three player methods, called by
	 * name, returns true. Missing methods count as false.
	 */
	private static boolean isSneaking(Object player, boolean keyDown) {
		return keyDown
			|| callBooleanMethod(player, "isShiftKeyDown")
			|| callBooleanMethod(player, "isCrouching")
			|| callBooleanMethod(player, "isInSneakingPose");
	}

	/**
	 * Acts only in creative with a player present, and returns whether it could. Without force,
	 * the speed is written only when it is off by more than 0.0001.
	 */
	private static boolean applyConfiguredFlySpeed(boolean force) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || !isCreative(client)) {
			return false;
		}

		Abilities abilities = client.player.getAbilities();
		float targetSpeed = flySpeedValue(config.flySpeedMultiplier);
		if (force || Math.abs(abilities.getFlyingSpeed() - targetSpeed) > 0.0001F) {
			abilities.setFlyingSpeed(targetSpeed);
			client.player.onUpdateAbilities();
		}

		return true;
	}

	private static boolean canUseFlySpeed() {
		Minecraft client = Minecraft.getInstance();
		return client.player != null && isCreative(client);
	}

	/**
	 * Checks the player first, then falls back to the game mode reported by the local game mode
	 * controller.
	 */
	private static boolean isCreative(Minecraft client) {
		if (client.player != null && client.player.isCreative()) {
			return true;
		}

		if (client.gameMode == null) {
			return false;
		}

		GameType gameMode = client.gameMode.getPlayerMode();
		return gameMode != null && gameMode.isCreative();
	}

	/**
	 * Example: 20x gives 1.0.
	 */
	private static float flySpeedValue(int multiplier) {
		return VANILLA_FLY_SPEED * clamp(multiplier, 1, MAX_FLYSPEED_MULTIPLIER);
	}

	/**
	 * Prefers the tab-list latency. A latency of 0 or a missing entry falls back to the newest
	 * debug ping sample, and -1 means unknown.
	 */
	private static int currentPing(Minecraft client) {
		if (client.getConnection() == null || client.player == null) {
			return -1;
		}

		PlayerInfo entry = client.getConnection().getPlayerInfo(client.player.getUUID());
		int listedPing = entry == null ? -1 : entry.getLatency();
		if (listedPing > 0) {
			return listedPing;
		}

		return latestDebugPing(client);
	}

	/**
	 * Names that are not Java-style always report -1. The local player goes through currentPing,
	 * so the debug fallback applies; other players use a listed latency above 0.
	 */
	private static int playerPing(Minecraft client, PlayerInfo entry) {
		if (entry == null || !isJavaPlayerName(entry.getProfile().name())) {
			return -1;
		}

		if (client.player != null && entry.getProfile().id().equals(client.player.getUUID())) {
			return currentPing(client);
		}

		int listedPing = entry.getLatency();
		return listedPing > 0 ? listedPing : -1;
	}

	/**
	 * Reads the last sample of the debug ping logger. An empty logger or a sample outside the int
	 * range gives -1.
	 */
	private static int latestDebugPing(Minecraft client) {
		if (client.getDebugOverlay() == null || client.getDebugOverlay().getPingLogger() == null) {
			return -1;
		}

		LocalSampleLogger logger = client.getDebugOverlay().getPingLogger();
		if (logger.size() == 0) {
			return -1;
		}

		long sample = logger.get(logger.size() - 1);
		return sample >= 0 && sample <= Integer.MAX_VALUE ? (int)sample : -1;
	}

	/**
	 * Suggests only Java-style names, the same names that showPlayerPing will answer for.
	 */
	private static CompletableFuture<Suggestions> suggestPingPlayers(SuggestionsBuilder builder) {
		Minecraft client = Minecraft.getInstance();
		if (client.getConnection() == null) {
			return builder.buildFuture();
		}

		return SharedSuggestionProvider.suggest(
			client.getConnection().getOnlinePlayers().stream()
				.map(player -> player.getProfile().name())
				.filter(GarviFenClient::isJavaPlayerName)
				.toList(),
			builder
		);
	}

	private static int showPlayerPing(FabricClientCommandSource source, String playerName) {
		Minecraft client = Minecraft.getInstance();
		if (client.getConnection() == null) {
			send(source, "ZFD Utilities: player ping is unavailable while disconnected.");
			return 0;
		}

		// The lookup ignores case, so any spelling of the name finds the player.
		PlayerInfo entry = client.getConnection().getPlayerInfoIgnoreCase(playerName);
		if (entry == null) {
			send(source, "ZFD Utilities: player " + playerName + " is not online.");
			return 0;
		}

		if (!isJavaPlayerName(entry.getProfile().name())) {
			send(source, "ZFD Utilities: ping is unavailable for " + entry.getProfile().name() + ".");
			return 0;
		}

		int ping = playerPing(client, entry);

		send(source, ping < 0
			? "ZFD Utilities: ping for " + entry.getProfile().name() + " is calculating..."
			: "ZFD Utilities - " + entry.getProfile().name() + " ping: " + ping + " ms");
		// The result is 1 only when a ping is known.
		return ping < 0 ? 0 : 1;
	}

	/**
	 * Uses the same cut-offs as pingCategory, plus gray for unknown: 39 is light green, 40 green
	 * and 151 orange.
	 */
	private static int pingColor(int ping) {
		if (ping < 0) {
			return 0xAAAAAA;
		}

		if (ping <= 39) {
			return 0x55FF55;
		}

		if (ping <= 75) {
			return 0x00AA00;
		}

		if (ping <= 150) {
			return 0xFFFF55;
		}

		if (ping <= 250) {
			return 0xFFAA00;
		}

		return 0xFF5555;
	}

	/**
	 * Bucket index into PING_CATEGORY_LABELS. Callers pass only known, non-negative pings.
	 */
	private static int pingCategory(int ping) {
		if (ping <= 39) {
			return 0;
		}

		if (ping <= 75) {
			return 1;
		}

		if (ping <= 150) {
			return 2;
		}

		if (ping <= 250) {
			return 3;
		}

		return 4;
	}

	// Results are cached for 20 ticks unless a refresh is forced.
	private static PingCounts collectPingCounts(boolean forceRefresh) {
		if (!forceRefresh && cachedPingCounts != null && tickCounter - cachedPingCountsTick < PING_COUNTS_CACHE_TICKS) {
			return cachedPingCounts;
		}

		Minecraft client = Minecraft.getInstance();
		int[] categories = new int[PING_CATEGORY_LABELS.length];
		int unknown = 0;
		int total = 0;
		String lowestName = null;
		int lowestPing = Integer.MAX_VALUE;
		String highestName = null;
		int highestPing = Integer.MIN_VALUE;

		// A disconnected survey is cached too: all counts zero and both pings -1.
		if (client.getConnection() == null) {
			cachedPingCounts = new PingCounts(categories, unknown, total, lowestName, -1, highestName, -1);
			cachedPingCountsTick = tickCounter;
			return cachedPingCounts;
		}

		Collection<PlayerInfo> players = client.getConnection().getOnlinePlayers();
		for (PlayerInfo player : players) {
			String name = player.getProfile().name();
			// Players whose names are not Java-style are left out of every count, including the
			// total.
			if (!isJavaPlayerName(name)) {
				continue;
			}

			total++;
			int ping = playerPing(client, player);
			if (ping < 0) {
				unknown++;
				continue;
			}

			categories[pingCategory(ping)]++;
			if (ping < lowestPing) {
				lowestPing = ping;
				lowestName = name;
			}

			if (ping > highestPing) {
				highestPing = ping;
				highestName = name;
			}
		}

		// The lowest and highest pings become -1 when no player had a known ping, instead of
		// keeping the MAX and MIN sentinels.
		cachedPingCounts = new PingCounts(categories, unknown, total, lowestName, lowestName == null ? -1 : lowestPing, highestName, highestName == null ? -1 : highestPing);
		cachedPingCountsTick = tickCounter;
		return cachedPingCounts;
	}

	/**
	 * Draws a header and one 10-pixel line per category, then optional unknown, best and worst
	 * lines, and returns the next free y. It uses the cached survey, so the values refresh at most
	 * once every 20 ticks.
	 */
	private static int renderPingCategorySummary(GuiGraphicsExtractor context, Minecraft client, int y) {
		PingCounts counts = collectPingCounts(false);
		context.text(client.font, "Player pings (" + counts.total + ")", 6, y, 0xFFFFFFFF, true);
		y += 10;

		for (int i = 0; i < counts.categories.length; i++) {
			context.text(client.font, PING_CATEGORY_LABELS[i] + ": " + counts.categories[i], 6, y, 0xFF000000 | PING_CATEGORY_COLORS[i], true);
			y += 10;
		}

		if (counts.unknown > 0) {
			context.text(client.font, "Unknown: " + counts.unknown, 6, y, 0xFFAAAAAA, true);
			y += 10;
		}

		if (counts.lowestName != null) {
			context.text(client.font, "Best: " + counts.lowestName + " (" + counts.lowestPing + " ms)", 6, y, 0xFF000000 | PING_CATEGORY_COLORS[pingCategory(counts.lowestPing)], true);
			y += 10;
		}

		if (counts.highestName != null) {
			context.text(client.font, "Worst: " + counts.highestName + " (" + counts.highestPing + " ms)", 6, y, 0xFF000000 | PING_CATEGORY_COLORS[pingCategory(counts.highestPing)], true);
			y += 10;
		}

		return y;
	}

	/**
	 * Forces a fresh survey. Returns the number of players counted.
	 */
	private static int showPingCounts(FabricClientCommandSource source) {
		PingCounts counts = collectPingCounts(true);
		if (counts.total == 0) {
			send(source, "No player ping data is available.");
			return 0;
		}

		source.sendFeedback(Component.literal("Player ping categories (" + counts.total + " players):"));
		for (int i = 0; i < counts.categories.length; i++) {
			source.sendFeedback(Component.literal(PING_CATEGORY_LABELS[i] + ": " + counts.categories[i]).withColor(PING_CATEGORY_COLORS[i]));
		}

		if (counts.unknown > 0) {
			source.sendFeedback(Component.literal("Unknown: " + counts.unknown).withColor(0xAAAAAA));
		}

		if (counts.lowestName != null) {
			source.sendFeedback(Component.literal("Lowest ping: " + counts.lowestName + " - " + counts.lowestPing + " ms").withColor(PING_CATEGORY_COLORS[pingCategory(counts.lowestPing)]));
		}

		if (counts.highestName != null) {
			source.sendFeedback(Component.literal("Highest ping: " + counts.highestName + " - " + counts.highestPing + " ms").withColor(PING_CATEGORY_COLORS[pingCategory(counts.highestPing)]));
		}

		return counts.total;
	}

	private static String tabPingLabel(int ping) {
		return ping < 0 ? "Calculating..." : ping + "ms";
	}

	/**
	 * Tries the main file, then its backup, then migrates the old entityhider.json, and finally
	 * falls back to defaults.
	 */
	private static Config loadConfig() {
		Config loaded = readConfig(configPath);
		if (loaded != null) {
			return loaded;
		}

		loaded = readConfig(configBackupPath);
		if (loaded != null) {
			return loaded;
		}

		Path oldEntityHiderPath = FabricLoader.getInstance().getConfigDir().resolve("entityhider.json");
		if (Files.exists(oldEntityHiderPath)) {
			Config migrated = migrateEntityHiderConfig(oldEntityHiderPath);
			if (migrated != null) {
				return migrated;
			}
		}

		return new Config();
	}

	/**
	 * Without a readable, non-empty store, four profiles are built from the flat config just
	 * loaded, and config is kept. With a store, invalid names and null entries are dropped and
	 * Vanilla is added again if missing. The active name is resolved without regard to case, or
	 * falls back to the first profile, and config is replaced by a copy of that profile.
	 */
	private static void loadProfiles() {
		ProfileStore loaded = readProfileStore(profilesPath);
		if (loaded == null) {
			loaded = readProfileStore(profilesBackupPath);
		}

		if (loaded == null || loaded.profiles == null || loaded.profiles.isEmpty()) {
			profileStore = new ProfileStore();
			profileStore.activeProfile = DEFAULT_PROFILE_NAME;
			profileStore.profiles.put(DEFAULT_PROFILE_NAME, copyConfig(config));
			profileStore.profiles.put(GAMEPLAY_PROFILE_NAME, copyConfig(config));
			profileStore.profiles.put(RECORDING_PROFILE_NAME, createRecordingProfile(config));
			profileStore.profiles.put(VANILLA_PROFILE_NAME, createVanillaProfile());
			return;
		}

		profileStore = loaded;
		profileStore.profiles.entrySet().removeIf(entry -> cleanProfileName(entry.getKey()) == null || entry.getValue() == null);
		if (profileStore.profiles.isEmpty()) {
			profileStore.profiles.put(DEFAULT_PROFILE_NAME, copyConfig(config));
		}
		profileStore.profiles.putIfAbsent(VANILLA_PROFILE_NAME, createVanillaProfile());

		String activeProfile = findProfileName(profileStore.activeProfile);
		if (activeProfile == null) {
			// iterator().next() cannot fail here, because the map was refilled above whenever it
			// was empty.
			activeProfile = profileStore.profiles.keySet().iterator().next();
		}
		profileStore.activeProfile = activeProfile;
		config = copyConfig(profileStore.profiles.get(activeProfile));
		sanitizeConfig();
	}

	/**
	 * An unreadable or malformed file returns null, so the caller moves on to the backup.
	 */
	private static ProfileStore readProfileStore(Path path) {
		if (path == null || !Files.exists(path)) {
			return null;
		}

		try (Reader reader = Files.newBufferedReader(path)) {
			return GSON.fromJson(reader, ProfileStore.class);
		} catch (IOException | JsonParseException ignored) {
			return null;
		}
	}

	/**
	 * Gson builds Config through its no-argument constructor, so keys missing from the file keep
	 * their field defaults. An explicit null in the file still replaces a default, which is why
	 * sanitizeConfig checks the lists for null.
	 */
	private static Config readConfig(Path path) {
		if (path == null || !Files.exists(path)) {
			return null;
		}

		try (Reader reader = Files.newBufferedReader(path)) {
			return GSON.fromJson(reader, Config.class);
		} catch (IOException | JsonParseException ignored) {
			return null;
		}
	}

	/**
	 * Copies only the hider settings from the old file. A file holding JSON null yields defaults,
	 * and any read or type error returns null.
	 */
	private static Config migrateEntityHiderConfig(Path oldPath) {
		try (Reader reader = Files.newBufferedReader(oldPath)) {
			JsonObject object = GSON.fromJson(reader, JsonObject.class);
			Config migrated = new Config();
			if (object == null) {
				return migrated;
			}

			migrated.entityHiderEnabled = getBoolean(object, "enabled", migrated.entityHiderEnabled);
			migrated.radiusEnabled = getBoolean(object, "radiusEnabled", migrated.radiusEnabled);
			migrated.radiusBlocks = getFloat(object, "radiusBlocks", migrated.radiusBlocks);
			addStringArray(object, "visibleNames", migrated.visibleNames);
			addStringArray(object, "visibleUuids", migrated.visibleUuids);
			return migrated;
		} catch (IOException | RuntimeException ignored) {
			return null;
		}
	}

	/**
	 * Runs after every load and before saves. The fly-speed and tab-ping migrations run before the
	 * clamps that would erase the old values: a multiplier of 0 with flySpeedPercent 250 becomes
	 * 3x, whereas clamping first would give 1x. UUIDs are put into canonical form, and those that
	 * do not parse are removed.
	 */
	private static void sanitizeConfig() {
		if (config.visibleNames == null) {
			config.visibleNames = new ArrayList<>();
		}

		if (config.visibleUuids == null) {
			config.visibleUuids = new ArrayList<>();
		}

		config.radiusBlocks = Math.max(1.0F, Math.min(512.0F, config.radiusBlocks));
		migrateOldFlySpeedPercent();
		config.flySpeedMultiplier = clamp(config.flySpeedMultiplier, 1, MAX_FLYSPEED_MULTIPLIER);
		config.timeOverrideTicks = normalizeDayTicks(config.timeOverrideTicks);
		// A non-positive threshold is replaced by the default. Positive values are not capped
		// here.
		if (config.frameStutterThresholdMs <= 0.0) {
			config.frameStutterThresholdMs = DEFAULT_FRAME_STUTTER_THRESHOLD_MS;
		}
		migrateOldTabPingPosition();
		config.tabPingMode = normalizeTabPingMode(config.tabPingMode);
		config.shieldHoldHeightOffsetSteps = clamp(config.shieldHoldHeightOffsetSteps, -100, 100);
		config.simpleHudTextColor &= 0xFFFFFF;
		config.simpleHudTextScale = clamp(config.simpleHudTextScale, 50, 200);
		config.simpleHudAlignment = normalizeSimpleHudAlignment(config.simpleHudAlignment);
		config.simpleHudX = clamp(config.simpleHudX, 0, 500);
		config.simpleHudY = clamp(config.simpleHudY, 0, 500);
		config.zoomFactorPercent = clamp(config.zoomFactorPercent, 100, 5000);
		config.zoomInTimeMs = clamp(config.zoomInTimeMs, 0, 3000);
		config.zoomOutTimeMs = clamp(config.zoomOutTimeMs, 0, 3000);
		config.zoomScrollStepCount = clamp(config.zoomScrollStepCount, 1, 50);
		config.zoomPerStepPercent = clamp(config.zoomPerStepPercent, 100, 1000);
		config.zoomScrollSmoothnessPercent = clamp(config.zoomScrollSmoothnessPercent, 0, 100);
		config.voiceEchoMode = normalizeVoiceEchoMode(config.voiceEchoMode);
		config.voiceEchoSuppressionStrengthPercent = clamp(config.voiceEchoSuppressionStrengthPercent, 0, 100);

		config.visibleNames.removeIf(name -> name == null || name.trim().isEmpty());
		config.visibleUuids.replaceAll(GarviFenClient::normalizeUuid);
		config.visibleUuids.removeIf(uuid -> uuid == null || uuid.isEmpty());
	}

	/**
	 * Writes to a sibling .tmp file, backs up the current file only if it still parses, then moves
	 * the temp file over it. A copy of config is then stored under the active profile and the
	 * profile store is saved, so the two files stay in step. On IOException the temp file is
	 * deleted and nothing is reported.
	 */
	private static void saveConfig() {
		if (configPath == null) {
			return;
		}

		Path tempPath = configPath.resolveSibling(configPath.getFileName() + ".tmp");
		try {
			Files.createDirectories(configPath.getParent());
			try (Writer writer = Files.newBufferedWriter(tempPath)) {
				GSON.toJson(config, writer);
			}
			backupCurrentConfigIfValid();
			moveConfigIntoPlace(tempPath, configPath);
			if (profileStore != null && profileStore.profiles != null) {
				String activeProfile = findProfileName(profileStore.activeProfile);
				// An active name that no longer exists is reset to Default.
				if (activeProfile == null) {
					activeProfile = DEFAULT_PROFILE_NAME;
					profileStore.activeProfile = activeProfile;
				}
				profileStore.profiles.put(activeProfile, copyConfig(config));
				saveProfileStore();
			}
		} catch (IOException exception) {
			try {
				Files.deleteIfExists(tempPath);
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Uses the same temp-then-move write for the profile store. The backup is refreshed only from
	 * a current file that still parses.
	 */
	private static void saveProfileStore() {
		if (profilesPath == null || profileStore == null) {
			return;
		}

		Path tempPath = profilesPath.resolveSibling(profilesPath.getFileName() + ".tmp");
		try {
			Files.createDirectories(profilesPath.getParent());
			try (Writer writer = Files.newBufferedWriter(tempPath)) {
				GSON.toJson(profileStore, writer);
			}
			if (Files.exists(profilesPath) && readProfileStore(profilesPath) != null) {
				Files.copy(profilesPath, profilesBackupPath, StandardCopyOption.REPLACE_EXISTING);
			}
			moveConfigIntoPlace(tempPath, profilesPath);
		} catch (IOException exception) {
			try {
				Files.deleteIfExists(tempPath);
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Does nothing for an unknown name or for the profile already active. Without saveCurrent, the
	 * outgoing settings are only copied in memory, and the final saveConfig writes them to disk
	 * along with the new profile. Runtime state such as zoom and freelook is reset to fit the new
	 * settings.
	 */
	private static void switchProfile(String requestedName, boolean saveCurrent) {
		String normalized = findProfileName(requestedName);
		if (normalized == null || normalized.equals(profileStore.activeProfile)) {
			return;
		}

		if (saveCurrent) {
			saveConfig();
		} else {
			profileStore.profiles.put(profileStore.activeProfile, copyConfig(config));
		}

		profileStore.activeProfile = normalized;
		config = copyConfig(profileStore.profiles.get(normalized));
		sanitizeConfig();
		applyProfileRuntimeState();
		saveConfig();
	}

	/**
	 * Moves to the next name in insertion order and wraps around. With Default, Gameplay,
	 * Recording and Vanilla, and Vanilla active, the next one is Default. If the active name is
	 * not found, the second entry is chosen.
	 */
	private static String cycleProfile() {
		String[] profileNames = getProfileNames();
		if (profileNames.length == 0) {
			return getActiveProfileName();
		}

		int currentIndex = 0;
		for (int i = 0; i < profileNames.length; i++) {
			if (profileNames[i].equals(profileStore.activeProfile)) {
				currentIndex = i;
				break;
			}
		}

		String next = profileNames[(currentIndex + 1) % profileNames.length];
		switchProfile(next, false);
		return next;
	}

	/**
	 * Clears running state that the newly loaded settings turn off, and applies the fly speed
	 * again.
	 */
	private static void applyProfileRuntimeState() {
		if (!config.keepCrouchEnabled) {
			resetKeepCrouchTracking();
		}
		if (!config.zoomEnabled) {
			zoomKeyDown = false;
			zoomProgress = 0.0;
			restoreSmoothCamera(Minecraft.getInstance());
		}
		if (!config.perspectiveFreelookEnabled) {
			disablePerspectiveFreelook(Minecraft.getInstance(), true);
		}
		applyConfiguredFlySpeed(false);
	}

	/**
	 * Trimmed lookup that ignores case and returns the stored spelling, or null.
	 */
	private static String findProfileName(String requestedName) {
		if (requestedName == null || profileStore == null || profileStore.profiles == null) {
			return null;
		}
		String searchable = requestedName.trim();
		for (String profileName : profileStore.profiles.keySet()) {
			if (profileName.equalsIgnoreCase(searchable)) {
				return profileName;
			}
		}
		return null;
	}

	/**
	 * Accepts 1 to 32 characters after trimming, with no control characters.
	 */
	private static String cleanProfileName(String requestedName) {
		if (requestedName == null) {
			return null;
		}

		String cleaned = requestedName.trim();
		if (cleaned.isEmpty() || cleaned.length() > 32) {
			return null;
		}
		for (int i = 0; i < cleaned.length(); i++) {
			if (Character.isISOControl(cleaned.charAt(i))) {
				return null;
			}
		}
		return cleaned;
	}

	/**
	 * Example: a save made 2 seconds ago leaves 3 seconds.
	 */
	private static long namedProfileSaveCooldownNanosRemaining() {
		if (lastNamedProfileSaveNanos == Long.MIN_VALUE) {
			return 0;
		}

		long elapsed = System.nanoTime() - lastNamedProfileSaveNanos;
		return Math.max(0, NAMED_PROFILE_SAVE_COOLDOWN_NANOS - elapsed);
	}

	/**
	 * Deep copy through a JSON tree, so the copy shares no lists with the source.
	 */
	private static Config copyConfig(Config source) {
		return GSON.fromJson(GSON.toJsonTree(source), Config.class);
	}

	/**
	 * Copy of the current settings with the overlays hidden and clear weather turned on.
	 */
	private static Config createRecordingProfile(Config source) {
		Config recording = copyConfig(source);
		recording.entityHiderEnabled = false;
		recording.pingDisplayEnabled = false;
		recording.pingCategorySummaryEnabled = false;
		recording.simpleHudEnabled = false;
		recording.frameTimeGraphEnabled = false;
		recording.clearWeatherEnabled = true;
		return recording;
	}

	/**
	 * Defaults with each feature turned off. The title screen and pause screen icon flags stay on.
	 */
	private static Config createVanillaProfile() {
		Config vanilla = new Config();
		vanilla.entityHiderEnabled = false;
		vanilla.radiusEnabled = false;
		vanilla.visibleNames.clear();
		vanilla.visibleUuids.clear();
		vanilla.pingDisplayEnabled = false;
		vanilla.pingCategorySummaryEnabled = false;
		vanilla.worldNamePingEnabled = false;
		vanilla.tabPingMode = TAB_PING_ICON;
		vanilla.keepCrouchEnabled = false;
		vanilla.playScreenFoldersEnabled = false;
		vanilla.titleScreenModMenuIconEnabled = true;
		vanilla.pauseScreenModMenuIconEnabled = true;
		vanilla.shieldHoldHeightOffsetSteps = 0;
		vanilla.frameTimeGraphEnabled = false;
		vanilla.frameTimeLogEnabled = false;
		vanilla.mouseDiagnosticsEnabled = false;
		vanilla.timeOverrideEnabled = false;
		vanilla.clearWeatherEnabled = false;
		vanilla.flySpeedMultiplier = 1;
		vanilla.simpleHudEnabled = false;
		vanilla.zoomEnabled = false;
		vanilla.perspectiveFreelookEnabled = false;
		vanilla.perspectiveNametagEnabled = false;
		return vanilla;
	}

	/**
	 * Backs up only a file that still parses, so a damaged file never replaces a good backup.
	 */
	private static void backupCurrentConfigIfValid() throws IOException {
		if (configBackupPath == null || !Files.exists(configPath) || readConfig(configPath) == null) {
			return;
		}
		Files.copy(configPath, configBackupPath, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Tries an atomic replace first, and falls back to a plain replace where atomic moves are not
	 * supported.
	 */
	private static void moveConfigIntoPlace(Path tempPath, Path targetPath) throws IOException {
		try {
			Files.move(
				tempPath,
				targetPath,
				StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE
			);
		} catch (AtomicMoveNotSupportedException ignored) {
			Files.move(tempPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Primitive values are read as boolean or float. Missing or non-primitive keys keep the
	 * fallback.
	 */
	private static boolean getBoolean(JsonObject object, String name, boolean fallback) {
		JsonElement element = object.get(name);
		return element != null && element.isJsonPrimitive() ? element.getAsBoolean() : fallback;
	}

	private static float getFloat(JsonObject object, String name, float fallback) {
		JsonElement element = object.get(name);
		return element != null && element.isJsonPrimitive() ? element.getAsFloat() : fallback;
	}

	/**
	 * Non-blank strings are added as they are; other elements are skipped.
	 */
	private static void addStringArray(JsonObject object, String name, ArrayList<String> values) {
		JsonElement element = object.get(name);
		if (element == null || !element.isJsonArray()) {
			return;
		}
		JsonArray array = element.getAsJsonArray();
		for (JsonElement value : array) {
			if (value.isJsonPrimitive()) {
				String text = value.getAsString();
				if (text != null && !text.trim().isEmpty()) {
					values.add(text);
				}
			}
		}
	}

	/**
	 * Reads the profile name through reflection, trying "name" and then "getName". Returns null if
	 * neither yields a string.
	 */
	private static String playerName(Player player) {
		Object profile = player.getGameProfile();
		String name = callStringMethod(profile, "name");
		if (name == null) {
			name = callStringMethod(profile, "getName");
		}
		return name;
	}

	private static String uuidString(Entity entity) {
		UUID uuid = entity.getUUID();
		return uuid == null ? null : uuid.toString();
	}

	/**
	 * Works on public no-argument methods only. A non-String result or any reflection failure
	 * gives null.
	 */
	private static String callStringMethod(Object target, String methodName) {
		if (target == null) {
			return null;
		}
		try {
			Method method = target.getClass().getMethod(methodName);
			Object value = method.invoke(target);
			return value instanceof String string ? string : null;
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	/**
	 * Reads options.hideGui when that field holds a Boolean, otherwise asks gui.hud.isHidden().
	 * Every lookup uses reflection, and a missing path counts as not hidden.
	 */
	private static boolean isHudHidden(Minecraft client) {
		Object oldHideGui = readField(readField(client, "options"), "hideGui");
		if (oldHideGui instanceof Boolean hidden) {
			return hidden;
		}
		return callBooleanMethod(readField(readField(client, "gui"), "hud"), "isHidden");
	}

	/**
	 * Prefers gui.screen() and falls back to a client field named screen. Null means no screen is
	 * open.
	 */
	private static Object currentScreen(Minecraft client) {
		Object guiScreen = callObjectMethod(readField(client, "gui"), "screen");
		return guiScreen != null ? guiScreen : readField(client, "screen");
	}

	private static String currentScreenName(Minecraft client) {
		Object screen = currentScreen(client);
		return screen == null ? "none" : screen.getClass().getSimpleName();
	}

	/**
	 * Walks up the superclasses to find a declared field with that name, including private ones.
	 * Any other failure returns null.
	 */
	private static Object readField(Object target, String fieldName) {
		if (target == null) {
			return null;
		}
		Class<?> type = target.getClass();
		while (type != null) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException ignored) {
				type = type.getSuperclass();
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Only a Boolean true counts. Anything else, including any failure, gives false.
	 */
	private static boolean callBooleanMethod(Object target, String methodName) {
		if (target == null) {
			return false;
		}
		try {
			Method method = target.getClass().getMethod(methodName);
			Object value = method.invoke(target);
			return value instanceof Boolean result && result;
		} catch (ReflectiveOperationException ignored) {
			return false;
		}
	}

	private static Object callObjectMethod(Object target, String methodName) {
		if (target == null) {
			return null;
		}
		try {
			Method method = target.getClass().getMethod(methodName);
			return method.invoke(target);
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	private static void callVoidMethod(Object target, String methodName, int firstInt, int secondInt, int thirdInt, int fourthInt, int color) {
		if (target == null) {
			return;
		}
		try {
			Method method = target.getClass().getMethod(
				methodName,
				int.class,
				int.class,
				int.class,
				int.class,
				int.class
			);
			method.invoke(target, firstInt, secondInt, thirdInt, fourthInt, color);
		} catch (ReflectiveOperationException ignored) {
		}
	}

	/**
	 * Linear scan that ignores case.
	 */
	private static boolean containsIgnoreCase(ArrayList<String> values, String search) {
		for (String value : values) {
			if (value.equalsIgnoreCase(search)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first match.
	 */
	private static boolean removeIgnoreCase(ArrayList<String> values, String search) {
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i).equalsIgnoreCase(search)) {
				values.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the canonical UUID.toString form, or null for text that does not parse as a UUID.
	 */
	private static String normalizeUuid(String value) {
		if (value == null) {
			return null;
		}
		try {
			return UUID.fromString(value.trim()).toString();
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static void send(FabricClientCommandSource source, String message) {
		source.sendFeedback(Component.literal(message));
	}

	private static String onOff(boolean enabled) {
		return enabled ? "on" : "off";
	}

	private static String timeStatusText() {
		return onOff(config.timeOverrideEnabled) + " at " + config.timeOverrideTicks + " ticks";
	}

	/**
	 * 24 gives "24" and 12.5 gives "12.5".
	 */
	private static String formatBlocks(float value) {
		if (value == Math.round(value)) {
			return Integer.toString(Math.round(value));
		}
		return String.format(Locale.ROOT, "%.1f", value);
	}

	/**
	 * Two decimals with Locale.ROOT, so logs always use a dot as the decimal mark.
	 */
	private static String formatMs(double ms) {
		return String.format(Locale.ROOT, "%.2f", ms);
	}

	/**
	 * 300 gives "0.3 secs".
	 */
	private static String formatSeconds(int ms) {
		return String.format(Locale.ROOT, "%.1f secs", ms / 1000.0);
	}

	/**
	 * 400 gives "4x" and 150 gives "1.5x".
	 */
	private static String formatPercentAsMultiplier(int percent) {
		double multiplier = percent / 100.0;
		if (multiplier == Math.rint(multiplier)) {
			return Integer.toString((int) multiplier) + "x";
		}
		return String.format(Locale.ROOT, "%.1fx", multiplier);
	}

	/**
	 * Cubic ease clamped to 0..1: 0.5 stays 0.5 and 0.25 gives 0.15625.
	 */
	private static double smoothStep(double value) {
		if (value >= 1.0) {
			return 1.0;
		}
		if (value <= 0.0) {
			return 0.0;
		}
		return value * value * (3.0 - 2.0 * value);
	}

	/**
	 * Accepts exactly six hex digits with an optional leading #. "#ffaa00" parses, while "fff"
	 * returns null.
	 */
	private static Integer parseHexColor(String value) {
		if (value == null) {
			return null;
		}
		String cleaned = value.trim();
		if (cleaned.startsWith("#")) {
			cleaned = cleaned.substring(1);
		}
		if (cleaned.length() != 6) {
			return null;
		}

		try {
			return Integer.parseInt(cleaned, 16) & 0x00FF_FFFF;
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * floorMod keeps negative input in range, so -1 gives 23999.
	 */
	private static int normalizeDayTicks(int ticks) {
		return Math.floorMod(ticks, FULL_DAY_TICKS);
	}

	/**
	 * Returns null for unknown names. The name must not be null, because switching on a null
	 * string throws.
	 */
	private static Integer timePresetTicks(String name) {
		return switch (name) {
			case "sunrise" -> SUNRISE_TICKS;
			case "day" -> DAY_TICKS;
			case "noon" -> NOON_TICKS;
			case "afternoon" -> AFTERNOON_TICKS;
			case "sunset" -> SUNSET_TICKS;
			case "evening" -> EVENING_TICKS;
			case "night" -> NIGHT_TICKS;
			case "midnight" -> MIDNIGHT_TICKS;
			case "dawn" -> DAWN_TICKS;
			default -> null;
		};
	}

	/**
	 * Shifts the day by a quarter so that 6000 ticks is fraction 0, then blends one third of the
	 * way toward a cosine-eased fraction and converts to radians. 6000 gives 0 and 18000 gives pi.
	 * At 0 ticks the fraction is 0.75, the eased value is about 0.854, and the blend is about
	 * 0.785, or about 4.93 radians.
	 */
	private static float clientSkyAngleRadians(long ticks) {
		double dayFraction = Math.floorMod(ticks, FULL_DAY_TICKS) / 24000.0 - 0.25;
		if (dayFraction < 0.0) {
			dayFraction += 1.0;
		}
		if (dayFraction > 1.0) {
			dayFraction -= 1.0;
		}

		double eased = 1.0 - (Math.cos(dayFraction * Math.PI) + 1.0) / 2.0;
		return (float) (dayFraction + (eased - dayFraction) / 3.0) * TWO_PI;
	}

	/**
	 * Daylight from the sky angle: the cosine times 2 plus 0.2, clamped to 0..1. 6000 ticks gives
	 * 1 and 18000 gives 0.
	 */
	private static float clientDaylightFactor(long ticks) {
		float angle = clientSkyAngleRadians(ticks) / TWO_PI;
		float darkness = 1.0F - (float) (Math.cos(angle * TWO_PI) * 2.0 + 0.2);
		darkness = Math.max(0.0F, Math.min(1.0F, darkness));
		return 1.0F - darkness;
	}

	/**
	 * The night factor squared and halved: 0 at noon and 0.5 at midnight.
	 */
	private static float clientStarBrightness(long ticks) {
		float nightFactor = 1.0F - clientDaylightFactor(ticks);
		return nightFactor * nightFactor * 0.5F;
	}

	/**
	 * Blends each channel linearly between night (5, 8, 20) and day (120, 167, 255) and packs the
	 * result as 0xRRGGBB. Full daylight gives 0x78A7FF.
	 */
	private static int clientSkyColor(long ticks) {
		float daylight = clientDaylightFactor(ticks);
		int dayRed = 120;
		int dayGreen = 167;
		int dayBlue = 255;
		int nightRed = 5;
		int nightGreen = 8;
		int nightBlue = 20;

		int red = Math.round(nightRed + (dayRed - nightRed) * daylight);
		int green = Math.round(nightGreen + (dayGreen - nightGreen) * daylight);
		int blue = Math.round(nightBlue + (dayBlue - nightBlue) * daylight);
		return (red << 16) | (green << 8) | blue;
	}

	/**
	 * Converts the old percent field once, then sets it to zero.
	 */
	private static void migrateOldFlySpeedPercent() {
		if (config.flySpeedMultiplier <= 0 && config.flySpeedPercent > 0) {
			config.flySpeedMultiplier = Math.max(1, Math.round(config.flySpeedPercent / 100.0F));
		}
		config.flySpeedPercent = 0;
	}

	/**
	 * Maps the old boolean only when no mode has been stored.
	 */
	private static void migrateOldTabPingPosition() {
		if (config.tabPingMode == null && config.tabPingNextToNames) {
			config.tabPingMode = TAB_PING_NAMES;
		}
	}

	private static String normalizedTabPingMode() {
		return normalizeTabPingMode(config.tabPingMode);
	}

	/**
	 * Ignores case. Null and unknown values map to icon.
	 */
	private static String normalizeTabPingMode(String value) {
		if (TAB_PING_NAMES.equalsIgnoreCase(value)) {
			return TAB_PING_NAMES;
		}
		if (TAB_PING_BOTH.equalsIgnoreCase(value)) {
			return TAB_PING_BOTH;
		}
		return TAB_PING_ICON;
	}

	private static boolean showTabPingNextToNames() {
		String mode = normalizedTabPingMode();
		return TAB_PING_NAMES.equals(mode) || TAB_PING_BOTH.equals(mode);
	}

	private static boolean showTabPingNearIcon() {
		String mode = normalizedTabPingMode();
		return TAB_PING_ICON.equals(mode) || TAB_PING_BOTH.equals(mode);
	}

	private static String normalizedSimpleHudAlignment() {
		return normalizeSimpleHudAlignment(config.simpleHudAlignment);
	}

	private static String normalizeSimpleHudAlignment(String value) {
		return SIMPLE_HUD_ALIGN_RIGHT.equalsIgnoreCase(value) ? SIMPLE_HUD_ALIGN_RIGHT : SIMPLE_HUD_ALIGN_LEFT;
	}

	/**
	 * Null or unknown values map to AUTOMATIC.
	 */
	private static String normalizeVoiceEchoMode(String value) {
		if (EchoMode.AGGRESSIVE.name().equalsIgnoreCase(value)) {
			return EchoMode.AGGRESSIVE.name();
		}
		if (EchoMode.OFF.name().equalsIgnoreCase(value)) {
			return EchoMode.OFF.name();
		}
		return EchoMode.AUTOMATIC.name();
	}

	/**
	 * Field defaults apply to new installs and to keys that are absent from saved JSON.
	 */
	private static class Config {
		boolean entityHiderEnabled;
		boolean radiusEnabled;
		float radiusBlocks = 24.0F;
		ArrayList<String> visibleNames = new ArrayList<>();
		ArrayList<String> visibleUuids = new ArrayList<>();
		boolean pingDisplayEnabled = true;
		boolean pingCategorySummaryEnabled;
		boolean worldNamePingEnabled;
		/**
		 * Old flag, read only by migrateOldTabPingPosition.
		 */
		boolean tabPingNextToNames;
		/**
		 * Null until the migration or sanitizeConfig sets a mode.
		 */
		String tabPingMode;
		boolean keepCrouchEnabled;
		boolean playScreenFoldersEnabled;
		boolean titleScreenModMenuIconEnabled = true;
		boolean pauseScreenModMenuIconEnabled = true;
		int shieldHoldHeightOffsetSteps;
		boolean frameTimeGraphEnabled;
		boolean frameTimeLogEnabled;
		boolean mouseDiagnosticsEnabled;
		double frameStutterThresholdMs = DEFAULT_FRAME_STUTTER_THRESHOLD_MS;
		boolean timeOverrideEnabled;
		int timeOverrideTicks = DAY_TICKS;
		boolean clearWeatherEnabled;
		/**
		 * Old fly speed field. sanitizeConfig converts it and then sets it to zero.
		 */
		int flySpeedPercent;
		int flySpeedMultiplier = 1;
		boolean simpleHudEnabled = true;
		int simpleHudTextColor = DEFAULT_SIMPLE_HUD_COLOR;
		boolean simpleHudTextBackgroundEnabled = true;
		int simpleHudTextScale = 100;
		String simpleHudAlignment = SIMPLE_HUD_ALIGN_LEFT;
		int simpleHudX = 6;
		int simpleHudY = 6;
		boolean simpleHudCoordinatesEnabled = true;
		boolean simpleHudChunkCoordinatesEnabled;
		boolean simpleHudFpsEnabled = true;
		boolean simpleHudPingEnabled = true;
		boolean simpleHudHealthEnabled = true;
		boolean simpleHudEquipmentEnabled = true;
		boolean simpleHudArmorEnabled = true;
		boolean simpleHudHeldItemsEnabled = true;
		boolean simpleHudOffhandEnabled;
		boolean simpleHudDurabilityEnabled = true;
		boolean simpleHudBlockCountEnabled = true;
		boolean simpleHudShowNonToolsArmor = true;
		boolean zoomEnabled = true;
		int zoomFactorPercent = DEFAULT_ZOOM_FACTOR_PERCENT;
		int zoomInTimeMs = 300;
		int zoomOutTimeMs = 300;
		boolean zoomSmoothTransitionEnabled = true;
		boolean zoomAffectHandFovEnabled;
		boolean zoomCinematicCameraEnabled = true;
		boolean zoomScrollEnabled;
		int zoomScrollStepCount = 10;
		int zoomPerStepPercent = 150;
		int zoomScrollSmoothnessPercent = 70;
		boolean zoomScrollSmoothTransitionEnabled;
		boolean zoomRememberScrollSteps;
		boolean perspectiveFreelookEnabled = true;
		boolean perspectiveFreelookScrollZoomEnabled = true;
		boolean perspectiveNametagEnabled;
		boolean experimentalFeaturesEnabled;
		boolean voiceProcessingEnabled = true;
		String voiceEchoMode = EchoMode.AUTOMATIC.name();
		int voiceEchoSuppressionStrengthPercent = 75;
		boolean voiceIncomingEchoEnabled = true;
		boolean voiceOutgoingEchoEnabled = true;
		boolean voiceDiagnosticsEnabled;
		boolean voiceBroadcastHelperEnabled;
		boolean voiceBroadcastSafetyEnabled = true;
	}
}
