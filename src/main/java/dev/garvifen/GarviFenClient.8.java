package dev.garvifen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import dev.garvifen.voicechat.EchoMode;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class GarviFenClient implements ClientModInitializer {
	public enum ProfileSaveResult {
		SAVED,
		INVALID_NAME,
		COOLDOWN
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final long NAMED_PROFILE_SAVE_COOLDOWN_NANOS = TimeUnit.SECONDS.toNanos(5);
	private static Config config = new Config();
	private static Path configPath;
	private static Path configBackupPath;
	private static Path profilesPath;
	private static Path profilesBackupPath;
	private static ProfileStore profileStore;
	private static long lastNamedProfileSaveNanos = Long.MIN_VALUE;
	private static boolean zoomKeyDown;
	private static double zoomProgress;

	private static void saveConfig() {
		if (configPath == null) {
			return;
		}

		// Write to a sibling .tmp file first, so a failed write never truncates the live config.
		// On IOException the temp file is removed and the failure is swallowed, which leaves the
		// previous file and any profile mirror untouched.
		Path tempPath = configPath.resolveSibling(configPath.getFileName() + ".tmp");
		try {
			Files.createDirectories(configPath.getParent());
			try (Writer writer = Files.newBufferedWriter(tempPath)) {
				GSON.toJson(config, writer);
			}
			// The backup is refreshed only when the current file still parses, so a corrupt config
			// never overwrites the last good backup.
			backupCurrentConfigIfValid();
			moveConfigIntoPlace(tempPath, configPath);
			// Mirror the saved config into the active profile as a deep copy, so later edits to
			// config do not change the stored profile until the next save. If the active name has
			// no entry, it is reset to "Default" and that key is created.
			if (profileStore != null && profileStore.profiles != null) {
				String activeProfile = findProfileName(profileStore.activeProfile);
				if (activeProfile == null) {
					activeProfile = "Default";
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
			// Same rule as the config backup: the backup is replaced only when readProfileStore
			// returns non-null for the existing file.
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
	 * Names match case-insensitively, and switching to the profile already active does nothing.
	 * With saveCurrent the outgoing config is written to disk; without it, it is only stored in
	 * memory before the final saveConfig persists everything.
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
		// Copy the stored profile so edits to config do not reach it until saved.
		config = copyConfig(profileStore.profiles.get(normalized));
		sanitizeConfig();
		applyProfileRuntimeState();
		// This save also records the new activeProfile on disk.
		saveConfig();
	}

	/**
	 * Cycles through the order of getProfileNames. An active name not in the list counts as index
	 * 0, so the second name is chosen. Example: [A, B, C] with C active gives (2 + 1) % 3 = 0, so
	 * A. With one profile the switch is a no-op and that same name is returned.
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
	 * Clears transient state belonging to features the newly loaded profile turns off, so no held
	 * zoom or freelook outlives the switch.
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
	 * Returns the key exactly as stored, with its own case, so callers can index profiles with it
	 * directly.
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
	 * Accepted names are 1 to 32 characters after trimming and contain no ISO control characters.
	 * Otherwise the result is null.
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

	private static long namedProfileSaveCooldownNanosRemaining() {
		// Long.MIN_VALUE marks "never saved", so the first save is never throttled.
		if (lastNamedProfileSaveNanos == Long.MIN_VALUE) {
			return 0;
		}

		// A nanoTime difference stays correct across wraparound. Example: a save 2 s ago leaves 5
		// s - 2 s = 3 s.
		long elapsed = System.nanoTime() - lastNamedProfileSaveNanos;
		return Math.max(0, NAMED_PROFILE_SAVE_COOLDOWN_NANOS - elapsed);
	}

	/**
	 * A deep copy through a JSON tree, so the lists in the copy are not shared with source.
	 */
	private static Config copyConfig(Config source) {
		return GSON.fromJson(GSON.toJsonTree(source), Config.class);
	}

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
	 * Built from Config defaults rather than the current config, so the player's hidden names and
	 * UUIDs are not carried over.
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
		vanilla.tabPingMode = "icon";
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

	private static void backupCurrentConfigIfValid() throws IOException {
		if (configBackupPath == null || !Files.exists(configPath) || readConfig(configPath) == null) {
			return;
		}
		Files.copy(configPath, configBackupPath, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Prefer an atomic replace. Where the file system cannot do one, fall back to a plain
	 * replacing move.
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

	private static boolean getBoolean(JsonObject object, String name, boolean fallback) {
		JsonElement element = object.get(name);
		// Missing or non-primitive values yield the fallback. A primitive string becomes true only
		// when it reads "true", ignoring case.
		return element != null && element.isJsonPrimitive() ? element.getAsBoolean() : fallback;
	}

	private static float getFloat(JsonObject object, String name, float fallback) {
		JsonElement element = object.get(name);
		// A string primitive that is not a number throws NumberFormatException here instead of
		// using the fallback.
		return element != null && element.isJsonPrimitive() ? element.getAsFloat() : fallback;
	}

	/**
	 * Appends to values without clearing it. Blank and non-primitive entries, including JSON null,
	 * are skipped, and kept entries are not trimmed.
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
	 * Tries the "name" accessor first and then "getName", so either form of the profile class
	 * works. Null if neither returns a String.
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

	private static String callStringMethod(Object target, String methodName) {
		if (target == null) {
			return null;
		}
		try {
			// getMethod finds only public methods, including inherited ones. A missing method or a
			// non-String result gives null.
			Method method = target.getClass().getMethod(methodName);
			Object value = method.invoke(target);
			return value instanceof String string ? string : null;
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	private static boolean isHudHidden(Minecraft client) {
		// Every lookup here is reflective. A missing link anywhere yields null or false, so the
		// HUD then counts as shown.
		Object oldHideGui = readField(readField(client, "options"), "hideGui");
		if (oldHideGui instanceof Boolean hidden) {
			return hidden;
		}
		return callBooleanMethod(readField(readField(client, "gui"), "hud"), "isHidden");
	}

	private static Object currentScreen(Minecraft client) {
		Object guiScreen = callObjectMethod(readField(client, "gui"), "screen");
		return guiScreen != null ? guiScreen : readField(client, "screen");
	}

	private static String currentScreenName(Minecraft client) {
		Object screen = currentScreen(client);
		return screen == null ? "none" : screen.getClass().getSimpleName();
	}

	/**
	 * Walks up the superclasses until the field is found. Any other reflective or runtime failure
	 * ends the search with null.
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
			// Only an exact public (int, int, int, int, int) signature matches. Failures are
			// ignored silently.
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

	private static boolean containsIgnoreCase(ArrayList<String> values, String search) {
		for (String value : values) {
			if (value.equalsIgnoreCase(search)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first case-insensitive match.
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

	private static String normalizeUuid(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Returns the canonical lowercase form, so the same UUID written in differently cased
			// input compares equal.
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

	private static String formatBlocks(float value) {
		// Whole values print without decimals: 24.0 gives "24", 2.5 gives "2.5".
		if (value == Math.round(value)) {
			return Integer.toString(Math.round(value));
		}
		return String.format(Locale.ROOT, "%.1f", value);
	}

	private static String formatMs(double ms) {
		return String.format(Locale.ROOT, "%.2f", ms);
	}

	private static String formatSeconds(int ms) {
		return String.format(Locale.ROOT, "%.1f secs", ms / 1000.0);
	}

	private static String formatPercentAsMultiplier(int percent) {
		double multiplier = percent / 100.0;
		// 400 gives "4x", 150 gives "1.5x", 125 gives "1.3x".
		if (multiplier == Math.rint(multiplier)) {
			return Integer.toString((int) multiplier) + "x";
		}
		return String.format(Locale.ROOT, "%.1fx", multiplier);
	}

	/**
	 * Clamped to [0, 1]. Example: 0.25 gives 0.0625 * 2.5 = 0.15625.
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
	 * Accepts an optional leading '#' and then exactly six hex digits. The mask keeps the result
	 * to RGB with no alpha.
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

	private static int normalizeDayTicks(int ticks) {
		// Wraps into [0, 24000). Example: -1000 gives 23000, and 25000 gives 1000.
		return Math.floorMod(ticks, 24_000);
	}

	private static Integer timePresetTicks(String name) {
		return switch (name) {
			case "sunrise" -> 0;
			case "day" -> 1_000;
			case "noon" -> 6_000;
			case "afternoon" -> 9_000;
			case "sunset" -> 12_000;
			case "evening" -> 13_000;
			case "night" -> 15_000;
			case "midnight" -> 18_000;
			case "dawn" -> 23_000;
			default -> null;
		};
	}

	private static float clientSkyAngleRadians(long ticks) {
		// The quarter-day shift makes tick 6000 map to angle 0. Example: tick 0 gives fraction
		// 0.75, eased about 0.854, and angle about 0.785 * 2π.
		double dayFraction = Math.floorMod(ticks, 24_000) / 24000.0 - 0.25;
		if (dayFraction < 0.0) {
			dayFraction += 1.0;
		}
		if (dayFraction > 1.0) {
			dayFraction -= 1.0;
		}

		double eased = 1.0 - (Math.cos(dayFraction * Math.PI) + 1.0) / 2.0;
		return (float) (dayFraction + (eased - dayFraction) / 3.0) * ((float) Math.PI * 2F);
	}

	private static float clientDaylightFactor(long ticks) {
		float angle = clientSkyAngleRadians(ticks) / (float) (Math.PI * 2);
		// At tick 6000, cos(0) = 1 gives -1.2, which clamps to 0, so daylight is 1. At 18000 the
		// angle is 0.5 and cos = -1 gives 2.8, which clamps to 1, so daylight is 0.
		float brightness = 1.0F - (float) (Math.cos(angle * (float) (Math.PI * 2)) * 2.0 + 0.2);
		brightness = Math.max(0.0F, Math.min(1.0F, brightness));
		return 1.0F - brightness;
	}

	private static float clientStarBrightness(long ticks) {
		float nightFactor = 1.0F - clientDaylightFactor(ticks);
		// Squared night factor, capped at 0.5 at full night.
		return nightFactor * nightFactor * 0.5F;
	}

	private static int clientSkyColor(long ticks) {
		float daylight = clientDaylightFactor(ticks);
		int dayRed = 120;
		int dayGreen = 167;
		int dayBlue = 255;
		int nightRed = 5;
		int nightGreen = 8;
		int nightBlue = 20;

		// Linear blend: daylight 1 gives (120, 167, 255) and daylight 0 gives (5, 8, 20). The
		// result is packed as 0xRRGGBB.
		int red = Math.round(nightRed + (dayRed - nightRed) * daylight);
		int green = Math.round(nightGreen + (dayGreen - nightGreen) * daylight);
		int blue = Math.round(nightBlue + (dayBlue - nightBlue) * daylight);
		return (red << 16) | (green << 8) | blue;
	}

	private static void migrateOldFlySpeedPercent() {
		if (config.flySpeedMultiplier <= 0 && config.flySpeedPercent > 0) {
			// Example: 250 % gives round(2.5) = 3, and 40 % gives round(0.4) = 0, raised to 1.
			config.flySpeedMultiplier = Math.max(1, Math.round(config.flySpeedPercent / 100.0F));
		}
		// Always zeroed, so the migration applies at most once per loaded config.
		config.flySpeedPercent = 0;
	}

	private static void migrateOldTabPingPosition() {
		// Applies only while no mode is stored. A null mode otherwise normalizes to "icon".
		if (config.tabPingMode == null && config.tabPingNextToNames) {
			config.tabPingMode = "names";
		}
	}

	private static String normalizedTabPingMode() {
		return normalizeTabPingMode(config.tabPingMode);
	}

	/**
	 * Any other value, including null, becomes "icon".
	 */
	private static String normalizeTabPingMode(String value) {
		if ("names".equalsIgnoreCase(value)) {
			return "names";
		}
		if ("both".equalsIgnoreCase(value)) {
			return "both";
		}
		return "icon";
	}

	private static boolean showTabPingNextToNames() {
		String mode = normalizedTabPingMode();
		return "names".equals(mode) || "both".equals(mode);
	}

	private static boolean showTabPingNearIcon() {
		String mode = normalizedTabPingMode();
		return "icon".equals(mode) || "both".equals(mode);
	}

	private static String normalizedSimpleHudAlignment() {
		return normalizeSimpleHudAlignment(config.simpleHudAlignment);
	}

	private static String normalizeSimpleHudAlignment(String value) {
		return "right".equalsIgnoreCase(value) ? "right" : "left";
	}

	/**
	 * Unknown or null values become AUTOMATIC.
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

	private static class ProfileStore {
		String activeProfile = "Default";
		/**
		 * Keys keep insertion order and their original case. Lookups go through findProfileName,
		 * which ignores case.
		 */
		LinkedHashMap<String, Config> profiles = new LinkedHashMap<>();
	}

	/**
	 * Fields absent from a loaded JSON file keep the initializer defaults below when Gson builds
	 * the object through its no-arg constructor.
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
		boolean tabPingNextToNames;
		String tabPingMode;
		boolean keepCrouchEnabled;
		boolean playScreenFoldersEnabled;
		boolean titleScreenModMenuIconEnabled = true;
		boolean pauseScreenModMenuIconEnabled = true;
		int shieldHoldHeightOffsetSteps;
		boolean frameTimeGraphEnabled;
		boolean frameTimeLogEnabled;
		boolean mouseDiagnosticsEnabled;
		double frameStutterThresholdMs = 25.0;
		boolean timeOverrideEnabled;
		int timeOverrideTicks = 1000;
		boolean clearWeatherEnabled;
		int flySpeedPercent;
		int flySpeedMultiplier = 1;
		boolean simpleHudEnabled = true;
		int simpleHudTextColor = 0xFFFFFF;
		boolean simpleHudTextBackgroundEnabled = true;
		int simpleHudTextScale = 100;
		String simpleHudAlignment = "left";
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
		int zoomFactorPercent = 400;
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
	private record PingCounts(int[] categories, int unknown, int total, String lowestName, int lowestPing, String highestName,
		int highestPing) {
	}
}
