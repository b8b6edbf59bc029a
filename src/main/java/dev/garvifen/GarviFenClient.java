package dev.garvifen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.garvifen.voicechat.DetectedVoiceChatProvider;
import dev.garvifen.voicechat.VoiceDiagnosticCapture;
import dev.garvifen.voicechat.VoiceProcessingEngine;
import dev.garvifen.voicechat.VoiceProviderRegistry;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.lwjgl.glfw.GLFW;

public class GarviFenClient implements ClientModInitializer {
	/**
	 * LinkedHashMap keeps profiles in insertion order.
	 */
	private static class ProfileStore {
		String activeProfile = "Default";
		LinkedHashMap<String, Config> profiles = new LinkedHashMap<>();
	}

	private record PingCounts(int[] categories, int unknown, int total, String lowestName, int lowestPing,
		String highestName, int highestPing) {}

	/**
	 * Pretty printing keeps the JSON files readable when edited by hand.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Vanilla creative flying speed.
	 */
	private static final float VANILLA_FLY_SPEED = 0.05F;
	private static final int MAX_FLYSPEED_MULTIPLIER = 1000;
	private static final String TAB_PING_ICON = "icon";
	private static final String TAB_PING_NAMES = "names";
	private static final String TAB_PING_BOTH = "both";
	/**
	 * Parallel to PING_CATEGORY_COLORS: both arrays need the same length and order, one entry per
	 * category.
	 */
	private static final String[] PING_CATEGORY_LABELS = {"Light green (0-39 ms)", "Green (40-75 ms)",
		"Yellow (76-150 ms)", "Orange (151-250 ms)", "Red (251+ ms)"};
	private static final int[] PING_CATEGORY_COLORS = {0x55FF55, 0x00AA00, 0xFFFF55, 0xFFAA00, 0xFF5555};
	/**
	 * 20 ticks is one second of game time.
	 */
	private static final int PING_COUNTS_CACHE_TICKS = 20;
	/**
	 * 100 ticks is a five-second hold.
	 */
	private static final int PING_TOGGLE_HOLD_TICKS = 100;
	private static final int FRAME_TIME_SAMPLE_COUNT = 160;
	/**
	 * 25 ms per frame is 40 frames per second.
	 */
	private static final double DEFAULT_FRAME_STUTTER_THRESHOLD_MS = 25.0;
	/**
	 * The rows written to this CSV must emit their fields in this column order.
	 */
	private static final String FRAME_TIME_LOG_HEADER = "epoch_ms,frame_ms,rolling_avg_ms,rolling_worst_ms,gc_count_delta,gc_time_delta_ms,used_memory_mb,total_memory_mb,screen,world_loaded,server,vsync,max_fps\n";
	private static final String MOUSE_DIAGNOSTICS_LOG_HEADER = "epoch_ms,mouse_events_per_second,active_mouse_events_per_second,mouse_pixels_per_second,max_mouse_event_gap_ms,frame_spikes_per_second,worst_frame_ms,latest_frame_ms,rolling_avg_ms,rolling_worst_ms,gc_count_delta,gc_time_delta_ms,screen,world_loaded,server,raw_input,fullscreen,vsync,max_fps,diagnosis\n";
	// Frame-time log writes run on one daemon thread so they never hold up rendering or shutdown.
	private static final ExecutorService FRAME_LOG_EXECUTOR = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "ZFD Utilities Frame Log");
		thread.setDaemon(true);
		return thread;
	});
	private static final int DEFAULT_SIMPLE_HUD_COLOR = 0xFFFFFF;
	private static final String SIMPLE_HUD_ALIGN_LEFT = "left";
	private static final String SIMPLE_HUD_ALIGN_RIGHT = "right";
	private static final int DEFAULT_ZOOM_FACTOR_PERCENT = 400;
	private static final int DEFAULT_ZOOM_SMOOTHNESS = 12;
	private static final double MIN_ZOOM_FOV_DIVISOR = 0.8;
	private static final double MAX_ZOOM_FOV_DIVISOR = 50.0;
	private static final double MIN_PERSPECTIVE_CAMERA_DISTANCE = 1.0;
	private static final double DEFAULT_PERSPECTIVE_CAMERA_DISTANCE = 4.0;
	private static final double MAX_PERSPECTIVE_CAMERA_DISTANCE = 64.0;
	/**
	 * The same code as GLFW_KEY_LEFT_ALT.
	 */
	private static final int LEFT_ALT_KEY = 342;
	private static final String DEFAULT_PROFILE_NAME = "Default";
	private static final String GAMEPLAY_PROFILE_NAME = "Gameplay";
	private static final String RECORDING_PROFILE_NAME = "Recording";
	private static final String VANILLA_PROFILE_NAME = "Vanilla";
	private static final long NAMED_PROFILE_SAVE_COOLDOWN_NANOS = TimeUnit.SECONDS.toNanos(5L);
	private static final KeyMapping.Category ZFD_KEY_CATEGORY = KeyMapping.Category.register(
		Identifier.fromNamespaceAndPath("garvifen", "garvifen")
	);
	/**
	 * Offsets within the 24,000-tick day, with sunrise at 0.
	 */
	private static final int DAY_TICKS = 1_000;
	private static final int NOON_TICKS = 6_000;
	private static final int AFTERNOON_TICKS = 9_000;
	private static final int SUNSET_TICKS = 12_000;
	private static final int EVENING_TICKS = 13_000;
	private static final int LATE_NIGHT_TICKS = 15_000;
	private static final int MIDNIGHT_TICKS = 18_000;
	private static final int DAWN_TICKS = 23_000;
	private static final int SUNRISE_TICKS = 0;
	private static final int FULL_DAY_TICKS = 24_000;
	private static final float TWO_PI = 6.2831855F;

	private static Config config = new Config();
	private static Path configPath;
	private static Path configBackupPath;
	private static Path profilesPath;
	private static Path profilesBackupPath;
	private static ProfileStore profileStore;
	private static String pendingProfileSwitch;
	private static long lastNamedProfileSaveNanos = Long.MIN_VALUE;
	private static Path frameLogPath;
	private static Path mouseDiagnosticsLogPath;
	private static Path pcSpecsLogPath;
	private static Path voiceCaptureDirectory;

	private static boolean holdingSneak;
	private static boolean preserveSneakInScreen;
	private static boolean inScreenWhileKeepingCrouch;
	private static int tickCounter;

	private static KeyMapping entityHiderKey;
	private static boolean entityHiderKeyDown;
	private static int entityHiderHoldTicks;
	private static boolean entityHiderLongPressHandled;

	private static KeyMapping frameTimeGraphKey;
	private static KeyMapping frameTimeLogKey;
	private static KeyMapping mouseDiagnosticsKey;
	private static KeyMapping simpleHudKey;
	private static boolean simpleHudKeyDown;
	private static KeyMapping pingDisplayKey;
	private static KeyMapping pingCategorySummaryKey;
	private static KeyMapping keepCrouchKey;
	private static KeyMapping playScreenFoldersKey;
	private static KeyMapping timeOverrideKey;
	private static KeyMapping clearWeatherKey;
	private static KeyMapping zoomKey;
	private static boolean zoomKeyDown;
	private static KeyMapping perspectiveToggleKey;
	private static KeyMapping perspectiveNametagKey;
	private static KeyMapping cycleProfileKey;
	private static boolean perspectiveFreelookEnabled;
	private static CameraType perspectiveBefore = CameraType.FIRST_PERSON;
	private static float perspectivePitch;
	private static float perspectiveYaw;
	/**
	 * Starts at DEFAULT_PERSPECTIVE_CAMERA_DISTANCE; keep the two equal.
	 */
	private static double perspectiveCameraDistance = 4.0;
	private static double zoomProgress;
	private static int zoomScrollStep = 0;
	private static double zoomScrollAnimatedStep = 0.0;
	private static double zoomScrollAnimationStartStep = 0.0;
	private static int zoomScrollAnimationTargetStep = 0;
	private static float cachedZoomFovDivisor = 1.0f;
	private static long lastZoomNanos;
	private static long zoomScrollAnimationStartNanos;
	private static boolean zoomSmoothCameraApplied;
	private static boolean previousSmoothCamera;
	/**
	 * Ring buffer of FRAME_TIME_SAMPLE_COUNT entries; the literal size must match that constant.
	 */
	private static final double[] frameTimesMs = new double[160];
	private static int frameTimeIndex;
	private static int frameTimeCount;
	private static long lastFrameTimeNanos;
	private static long lastGcCollectionCount = -1;
	private static long lastGcCollectionTimeMs = -1;
	private static long latestGcCollectionDelta;
	private static long latestGcTimeDeltaMs;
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
	private static int latestMouseEventsPerSecond;
	private static int latestActiveMouseEventsPerSecond;
	private static double latestMousePixelsPerSecond;
	private static double latestMouseMaxEventGapMs;
	private static int latestMouseFrameSpikesPerSecond;
	private static double latestMouseWorstFrameMs;

	private static PingCounts cachedPingCounts;
	private static final VoiceProcessingEngine VOICE_PROCESSING_ENGINE = new VoiceProcessingEngine();
	private static final VoiceProviderRegistry VOICE_PROVIDERS = new VoiceProviderRegistry(VOICE_PROCESSING_ENGINE);
	private static final VoiceDiagnosticCapture VOICE_DIAGNOSTIC_CAPTURE = new VoiceDiagnosticCapture();
	/**
	 * Set one cache window before tick zero, so a tick-difference check against it already counts
	 * as expired at startup.
	 */
	private static int cachedPingCountsTick = -PING_COUNTS_CACHE_TICKS;

	@Override
	public void onInitializeClient() {
		configPath = FabricLoader.getInstance().getConfigDir().resolve("garvifen.json");
		configBackupPath = FabricLoader.getInstance().getConfigDir().resolve("garvifen.json.bak");
		profilesPath = FabricLoader.getInstance().getConfigDir().resolve("garvifen-profiles.json");
		profilesBackupPath = FabricLoader.getInstance().getConfigDir().resolve("garvifen-profiles.json.bak");
		Path logDir = FabricLoader.getInstance().getGameDir().resolve("logs");
		frameLogPath = logDir.resolve("garvifen-frametimes.csv");
		mouseDiagnosticsLogPath = logDir.resolve("garvifen-mouse-diagnostics.csv");
		pcSpecsLogPath = logDir.resolve("garvifen-pc-specs.log");
		voiceCaptureDirectory = FabricLoader.getInstance().getGameDir().resolve("garvifen-voice-captures");
		// Paths must be set before loading. The config is sanitized before profiles load and is
		// written back only after both steps.
		config = loadConfig();
		sanitizeConfig();
		loadProfiles();
		saveConfig();
		// Plasmo Voice is registered in every case; the flag records whether that mod is actually
		// loaded.
		VOICE_PROVIDERS.register(new DetectedVoiceChatProvider(
			"plasmo",
			"Plasmo Voice",
			FabricLoader.getInstance().isModLoaded("plasmovoice")
		));

		entityHiderKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.garvifen.toggle_entity_hider",
			GLFW.GLFW_KEY_H,
			ZFD_KEY_CATEGORY
		));
		// GLFW_KEY_UNKNOWN leaves a mapping unbound until the player assigns a key.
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

		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
			dispatcher.register(zfdPingTree("zfdping"));
			dispatcher.register(entityHiderTree("entityhider"));
			dispatcher.register(keepCrouchTree("dontstopcrouching"));
			// Each alias registers its own copy of the same command tree.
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

		// Added last, so these overlays draw after the other HUD elements.
		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("garvifen", "ping"),
			(graphics, tickCounter) -> renderHudOverlays(graphics)
		);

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
			// Runs after the key handlers so a keep-crouch toggle pressed this tick already
			// applies.
			applyKeepCrouch(client);
			tickCounter++;
			// Reapply the configured fly speed once a second.
			if (tickCounter % 20 == 0) {
				applyConfiguredFlySpeed(false);
			}
		});
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			// The voice capture stops before the frame-log worker shuts down.
			VOICE_DIAGNOSTIC_CAPTURE.stop();
			shutdownFrameLogWorker();
		});
	}

	// Hides other players unless they are whitelisted by name or UUID; with a radius set, only players
	// inside it are hidden.
	public static boolean shouldHide(Object candidate) {
		// Only other players are ever hidden; any other candidate, including null, is left
		// visible.
		if (!config.entityHiderEnabled || !(candidate instanceof Player player)) {
			return false;
		}

		Minecraft client = Minecraft.getInstance();
		Player self = client.player;
		Entity entity = player;
		// The local player and whatever entity the camera follows always stay visible, and nothing
		// is hidden before a local player exists.
		if (self == null || entity == self || entity == client.getCameraEntity()) {
			return false;
		}

		String name = playerName(player);
		// Names match case-insensitively, while UUID strings below must match exactly.
		if (name != null && containsIgnoreCase(config.visibleNames, name)) {
			return false;
		}

		String uuid = uuidString(entity);
		if (uuid != null && config.visibleUuids.contains(uuid)) {
			return false;
		}

		if (config.radiusEnabled) {
			// Squared distance avoids a square root; a 16-block radius compares against 256.
			double maxDistanceSquared = config.radiusBlocks * config.radiusBlocks;
			return entity.distanceToSqr(self) <= maxDistanceSquared;
		}

		return true;
	}

	public static void renderHudOverlays(GuiGraphicsExtractor graphics) {
		Minecraft client = Minecraft.getInstance();
		// Frame time is sampled before the early returns so the graph and logs keep receiving
		// samples while there is no player or the HUD is hidden.
		recordFrameTime();
		if (client.player == null || client.font == null) {
			return;
		}

		if (isHudHidden(client)) {
			return;
		}

		// Overlays stack downward from y 6; each renderer returns the next free y.
		int nextY = 6;
		if (config.simpleHudEnabled) {
			nextY = renderSimpleHudOverlay(graphics, client);
		}
		// The standalone ping line is drawn only when the simple HUD is off. It is always at y 6
		// and takes a 12-pixel row.
		if (config.pingDisplayEnabled && !config.simpleHudEnabled) {
			int ping = currentPing(client);
			String label = ping < 0 ? "Ping: Calculating..." : "Ping: " + ping + " ms";
			graphics.text(client.font, label, 6, 6, pingColor(ping), true);
			nextY += 12;
		}
		if (config.pingCategorySummaryEnabled) {
			nextY = renderPingCategorySummary(graphics, client, nextY);
		}
		renderFrameTimeGraph(graphics, client, nextY);
	}

	public static void renderTabPing(GuiGraphicsExtractor graphics, int width, int x, int y, PlayerInfo entry) {
		Minecraft client = Minecraft.getInstance();
		if (!config.pingDisplayEnabled || !showTabPingNearIcon() || entry == null || client.font == null) {
			return;
		}
		int ping = playerPing(client, entry);
		String label = ping < 0 ? "Calculating..." : Integer.toString(ping);
		// The label sits 44 pixels left of the right edge of the tab row; a negative ping means no
		// latency is known yet.
		graphics.text(client.font, label, x + width - 44, y, pingColor(ping), true);
	}

	public static Component decorateTabName(PlayerInfo entry, Component name) {
		if (!config.pingDisplayEnabled || !showTabPingNextToNames() || entry == null || name == null) {
			return name;
		}
		int ping = playerPing(Minecraft.getInstance(), entry);
		// The ping is appended to a copy, so the component passed in is left untouched.
		return name.copy().append(Component.literal(" " + tabPingLabel(ping)).withColor(pingColor(ping)));
	}

	public static Component decorateWorldNameTag(Avatar avatar, Component nameTag) {
		if (!config.pingDisplayEnabled || !config.worldNamePingEnabled || avatar == null || nameTag == null) {
			return nameTag;
		}
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.getConnection() == null) {
			return nameTag;
		}
		// Players without a tab-list entry keep their plain name tag.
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
		// Turning this off always selects the icon mode, so a stored "both" mode is replaced by
		// either toggle state.
		config.tabPingMode = nextToNames ? TAB_PING_NAMES : TAB_PING_ICON;
	}

	public static String getTabPingMode() {
		return normalizedTabPingMode();
	}

	public static void setTabPingModeFromMenu(String mode) {
		// Stored only in normalized form, so other code compares against the TAB_PING constants.
		config.tabPingMode = normalizeTabPingMode(mode);
	}

	public static boolean isKeepCrouchEnabled() {
		return config.keepCrouchEnabled;
	}

	public static void setKeepCrouchEnabledFromMenu(boolean enabled) {
		config.keepCrouchEnabled = enabled;
		if (!enabled) {
			// Clears the held-sneak state so it cannot carry over into a later re-enable.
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
		// Limited to -100..100 steps, so the offset stays within -1.00..1.00; 25 steps give 0.25.
		config.shieldHoldHeightOffsetSteps = clamp(steps, -100, 100);
	}

	public static float getShieldHoldHeightOffset() {
		return config.shieldHoldHeightOffsetSteps / 100.0F;
	}

	public static int getFlySpeedMultiplier() {
		return config.flySpeedMultiplier;
	}

}
