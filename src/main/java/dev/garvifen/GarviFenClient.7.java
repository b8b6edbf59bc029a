package dev.garvifen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.io.Reader;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.util.debugchart.LocalSampleLogger;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

public class GarviFenClient implements ClientModInitializer {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * The single thread keeps log writes in submission order. As a daemon thread, it does not keep
	 * the JVM alive on exit.
	 */
	private static final ExecutorService FRAME_LOG_EXECUTOR = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "ZFD Utilities Frame Log");
		thread.setDaemon(true);
		return thread;
	});

	private static class ProfileStore {
		String activeProfile = "Default";
		LinkedHashMap<String, Config> profiles = new LinkedHashMap<>();
	}

	/**
	 * These labels, PING_CATEGORY_COLORS and the indices returned by pingCategory run in parallel.
	 * They must keep the same length and order, because collectPingCounts sizes its counts array
	 * from this one.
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

	private record PingCounts(int[] categories, int unknown, int total, String lowestName, int lowestPing,
			String highestName, int highestPing) {}

	private static Config config = new Config();
	private static Path configPath;
	private static Path configBackupPath;
	private static Path profilesPath;
	private static Path profilesBackupPath;
	private static ProfileStore profileStore;
	private static Path pcSpecsLogPath;
	private static int tickCounter;
	private static long lastGcCollectionCount = -1L;
	private static long lastGcCollectionTimeMs = -1L;
	private static long latestGcCollectionDelta;
	private static long latestGcTimeDeltaMs;
	private static PingCounts cachedPingCounts;
	/**
	 * Starting at -20 means tick 0 is already 20 ticks past the last refresh.
	 */
	private static int cachedPingCountsTick = -20;


	// Names of up to 16 letters, digits or underscores; a leading dot marks a non-Java player.
	private static boolean isJavaPlayerName(String name) {
		// Names starting with a dot, blank names and names longer than 16 characters are rejected
		// before the character check.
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
	 * IO failures are swallowed so that diagnostics logging never interrupts the game.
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

	private static String optionValue(Object options, String methodName) {
		Object option = callObjectMethod(options, methodName);
		Object value = callObjectMethod(option, "get");
		return value == null ? "unknown" : safeCsv(String.valueOf(value));
	}

	private static String currentFullscreenState(Minecraft client) {
		Object window = callObjectMethod(client, "getWindow");
		Object fullscreen = callObjectMethod(window, "isFullscreen");
		return fullscreen == null ? "unknown" : safeCsv(String.valueOf(fullscreen));
	}

	/**
	 * Waits up to 2 seconds for queued writes, then interrupts the worker. An interrupt during the
	 * wait is re-flagged on the calling thread.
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
	 * Each call appends a new block. Returns null when no path is set or the write fails,
	 * otherwise the log path.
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

	private static String collectPcSpecs() {
		Runtime runtime = Runtime.getRuntime();
		// 1048576 bytes make one MiB. Integer division rounds down, so 1.5 MiB shows as 1.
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
			// Collectors report -1 when a value is unavailable, so only positive counts and times
			// are summed.
			if (collectorCount > 0L) {
				count += collectorCount;
			}

			if (collectorTime > 0L) {
				time += collectorTime;
			}
		}

		// The first call has no baseline and reports zero. Later calls report the growth since the
		// previous call, floored at zero so a counter that goes down never gives a negative delta.
		latestGcCollectionDelta = lastGcCollectionCount < 0L ? 0L : Math.max(0L, count - lastGcCollectionCount);
		latestGcTimeDeltaMs = lastGcCollectionTimeMs < 0L ? 0L : Math.max(0L, time - lastGcCollectionTimeMs);
		lastGcCollectionCount = count;
		lastGcCollectionTimeMs = time;
	}

	private static String safeCsv(String value) {
		if (value == null) {
			return "";
		}

		// Commas become semicolons and line breaks become spaces, keeping each value one field on
		// one CSV line.
		return value.replace(',', ';').replace('\n', ' ').replace('\r', ' ');
	}

	private static boolean isSneaking(Object player, boolean keyDown) {
		return keyDown
			|| callBooleanMethod(player, "isShiftKeyDown")
			|| callBooleanMethod(player, "isCrouching")
			|| callBooleanMethod(player, "isInSneakingPose");
	}

	private static boolean applyConfiguredFlySpeed(boolean force) {
		Minecraft client = Minecraft.getInstance();
		// Returns false and leaves the speed untouched when there is no player or the player is
		// not in creative.
		if (client.player == null || !isCreative(client)) {
			return false;
		}

		Abilities abilities = client.player.getAbilities();
		float targetSpeed = flySpeedValue(config.flySpeedMultiplier);
		// The small tolerance avoids resending abilities every call over float rounding. Passing
		// force reapplies the speed regardless.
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

	private static boolean isCreative(Minecraft client) {
		// Falls back to the game mode controller's mode when the player does not report creative.
		if (client.player != null && client.player.isCreative()) {
			return true;
		}

		if (client.gameMode == null) {
			return false;
		}

		GameType gameMode = client.gameMode.getPlayerMode();
		return gameMode != null && gameMode.isCreative();
	}

	private static float flySpeedValue(int multiplier) {
		// The multiplier is clamped to 1..1000 and scales a base of 0.05. For example, 3 gives
		// 0.15, 0 gives 0.05 and 5000 gives 50.0.
		return 0.05F * clamp(multiplier, 1, 1000);
	}

	private static int currentPing(Minecraft client) {
		if (client.getConnection() == null || client.player == null) {
			return -1;
		}

		PlayerInfo entry = client.getConnection().getPlayerInfo(client.player.getUUID());
		int listedPing = entry == null ? -1 : entry.getLatency();
		// A listed latency of 0 or less counts as "not yet known". In that case the value falls
		// back to the newest sample in the debug ping logger.
		if (listedPing > 0) {
			return listedPing;
		}

		return latestDebugPing(client);
	}

	private static int playerPing(Minecraft client, PlayerInfo entry) {
		if (entry == null || !isJavaPlayerName(entry.getProfile().name())) {
			return -1;
		}

		// The local player's own entry uses currentPing, so it also gets the debug-logger
		// fallback.
		if (client.player != null && entry.getProfile().id().equals(client.player.getUUID())) {
			return currentPing(client);
		}

		int listedPing = entry.getLatency();
		// Other players have no fallback, so a zero latency shows as unknown.
		return listedPing > 0 ? listedPing : -1;
	}

	private static int latestDebugPing(Minecraft client) {
		if (client.getDebugOverlay() == null || client.getDebugOverlay().getPingLogger() == null) {
			return -1;
		}

		LocalSampleLogger logger = client.getDebugOverlay().getPingLogger();
		if (logger.size() == 0) {
			return -1;
		}

		long sample = logger.get(logger.size() - 1);
		// A sample outside the int range is reported as unknown.
		return sample >= 0 && sample <= Integer.MAX_VALUE ? (int)sample : -1;
	}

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

		// The lookup ignores case. Messages use the name as listed, not as typed.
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
		// The command reports 1 only when a ping value was shown.
		return ping < 0 ? 0 : 1;
	}

	/**
	 * These thresholds match the category bounds in PING_CATEGORY_LABELS. Grey marks an unknown
	 * ping.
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
		// Results are reused while fewer than 20 ticks have passed. For example, if the cache was
		// filled at tick 100, it is reused through tick 119 and rebuilt at tick 120.
		if (!forceRefresh && cachedPingCounts != null && tickCounter - cachedPingCountsTick < 20) {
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

		if (client.getConnection() == null) {
			cachedPingCounts = new PingCounts(categories, unknown, total, lowestName, -1, highestName, -1);
			cachedPingCountsTick = tickCounter;
			return cachedPingCounts;
		}

		Collection<PlayerInfo> players = client.getConnection().getOnlinePlayers();
		for (PlayerInfo player : players) {
			String name = player.getProfile().name();
			if (!isJavaPlayerName(name)) {
				continue;
			}

			total++;
			int ping = playerPing(client, player);
			if (ping < 0) {
				unknown++;
				continue;
			}

			// Only non-negative pings reach this point.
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

		// Lowest and highest are -1 when no player had a known ping, so the MAX_VALUE and
		// MIN_VALUE starting sentinels never reach callers.
		cachedPingCounts = new PingCounts(categories, unknown, total, lowestName, lowestName == null ? -1 : lowestPing, highestName, highestName == null ? -1 : highestPing);
		cachedPingCountsTick = tickCounter;
		return cachedPingCounts;
	}

	private static int renderPingCategorySummary(GuiGraphicsExtractor context, Minecraft client, int y) {
		// The HUD uses the cached counts. Each line advances y by 10, and the next free y is
		// returned.
		PingCounts counts = collectPingCounts(false);
		context.text(client.font, "Player pings (" + counts.total + ")", 6, y, 0xFFFFFF, true);
		y += 10;

		for (int i = 0; i < counts.categories.length; i++) {
			context.text(client.font, PING_CATEGORY_LABELS[i] + ": " + counts.categories[i], 6, y, PING_CATEGORY_COLORS[i], true);
			y += 10;
		}

		if (counts.unknown > 0) {
			context.text(client.font, "Unknown: " + counts.unknown, 6, y, 0xAAAAAA, true);
			y += 10;
		}

		if (counts.lowestName != null) {
			context.text(client.font, "Best: " + counts.lowestName + " (" + counts.lowestPing + " ms)", 6, y, PING_CATEGORY_COLORS[pingCategory(counts.lowestPing)], true);
			y += 10;
		}

		if (counts.highestName != null) {
			context.text(client.font, "Worst: " + counts.highestName + " (" + counts.highestPing + " ms)", 6, y, PING_CATEGORY_COLORS[pingCategory(counts.highestPing)], true);
			y += 10;
		}

		return y;
	}

	private static int showPingCounts(FabricClientCommandSource source) {
		// The command forces a refresh so that it never shows a cached result. It returns the
		// number of players counted.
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
	 * Sources are tried in this order: main file, backup, legacy entityhider.json, then defaults.
	 * A file that fails to read or parse moves on to the next source.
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

	private static void loadProfiles() {
		ProfileStore loaded = readProfileStore(profilesPath);
		if (loaded == null) {
			loaded = readProfileStore(profilesBackupPath);
		}

		// With nothing usable on disk, four profiles are seeded. The current config must already
		// be loaded, because Default, Gameplay and Recording are built from it.
		if (loaded == null || loaded.profiles == null || loaded.profiles.isEmpty()) {
			profileStore = new ProfileStore();
			profileStore.activeProfile = "Default";
			profileStore.profiles.put("Default", copyConfig(config));
			profileStore.profiles.put("Gameplay", copyConfig(config));
			profileStore.profiles.put("Recording", createRecordingProfile(config));
			profileStore.profiles.put("Vanilla", createVanillaProfile());
			return;
		}

		profileStore = loaded;
		// Entries with an unusable name or a null config are dropped before the active profile is
		// resolved.
		profileStore.profiles.entrySet().removeIf(entry -> cleanProfileName(entry.getKey()) == null || entry.getValue() == null);
		if (profileStore.profiles.isEmpty()) {
			profileStore.profiles.put("Default", copyConfig(config));
		}
		// A Vanilla profile is always present after loading.
		profileStore.profiles.putIfAbsent("Vanilla", createVanillaProfile());

		String activeProfile = findProfileName(profileStore.activeProfile);
		if (activeProfile == null) {
			// An unknown active name falls back to the first profile in insertion order, kept by
			// the LinkedHashMap.
			activeProfile = profileStore.profiles.keySet().iterator().next();
		}
		profileStore.activeProfile = activeProfile;
		config = copyConfig(profileStore.profiles.get(activeProfile));
		// Stored profiles can hold out-of-range values, so the active one is sanitized after it is
		// selected.
		sanitizeConfig();
	}

	private static ProfileStore readProfileStore(Path path) {
		if (path == null || !Files.exists(path)) {
			return null;
		}

		// Gson gives null for an empty file. IO and parse errors also return null, so the caller
		// falls back to the backup.
		try (Reader reader = Files.newBufferedReader(path)) {
			return GSON.fromJson(reader, ProfileStore.class);
		} catch (IOException | JsonParseException ignored) {
			return null;
		}
	}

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
	 * Keys missing from the legacy file keep the Config defaults. A JSON null gives a default
	 * Config rather than null, so loading stops here. Exceptions from wrong value types are caught
	 * and return null.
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
	 * Order matters here: the two old-format migrations run before the clamp and normalize steps
	 * that follow them, so legacy values are converted before range limits apply.
	 */
	private static void sanitizeConfig() {
		if (config.visibleNames == null) {
			config.visibleNames = new ArrayList<>();
		}

		if (config.visibleUuids == null) {
			config.visibleUuids = new ArrayList<>();
		}

		// The radius is limited to 1..512 blocks.
		config.radiusBlocks = Math.max(1.0F, Math.min(512.0F, config.radiusBlocks));
		migrateOldFlySpeedPercent();
		config.flySpeedMultiplier = clamp(config.flySpeedMultiplier, 1, 1000);
		config.timeOverrideTicks = normalizeDayTicks(config.timeOverrideTicks);
		// A zero or negative stutter threshold resets to 25 ms.
		if (config.frameStutterThresholdMs <= 0.0) {
			config.frameStutterThresholdMs = 25.0;
		}
		migrateOldTabPingPosition();
		config.tabPingMode = normalizeTabPingMode(config.tabPingMode);
		config.shieldHoldHeightOffsetSteps = clamp(config.shieldHoldHeightOffsetSteps, -100, 100);
		// Only the low 24 RGB bits are kept; any alpha byte in the stored colour is discarded.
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
		// UUIDs are normalized before blank entries are removed, so an entry that normalizes to
		// null or empty is dropped too.
		config.visibleUuids.replaceAll(GarviFenClient::normalizeUuid);
		config.visibleUuids.removeIf(uuid -> uuid == null || uuid.isEmpty());
	}

}
