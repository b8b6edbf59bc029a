package dev.garvifen;
import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

public class GarviFenClient implements ClientModInitializer {
	private static Config config = new Config();

	private static Path mouseDiagnosticsLogPath;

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
	private static double perspectiveCameraDistance = 4.0D;
	private static double zoomProgress;
	private static int zoomScrollStep;
	private static double zoomScrollAnimatedStep;
	private static double zoomScrollAnimationStartStep;
	private static int zoomScrollAnimationTargetStep;
	private static long lastZoomNanos;
	private static long zoomScrollAnimationStartNanos;
	private static boolean zoomSmoothCameraApplied;
	private static boolean previousSmoothCamera;

	private static final double[] frameTimesMs = new double[160];
	private static int frameTimeIndex;
	private static int frameTimeCount;
	private static long lastFrameTimeNanos;
	private static int latestMouseEventsPerSecond;
	private static int latestActiveMouseEventsPerSecond;
	private static double latestMouseMaxEventGapMs;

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
		// The sample is reset before saving, so figures from before the toggle do not carry into
		// the new state.
		resetMouseDiagnosticsSample();
		saveConfig();
		if (enabled) {
			writeMouseDiagnosticsLogHeader();
		}
		send(source, "Mouse diagnostics " + onOff(enabled) + ".");
		return 1;
	}

	private static int setFrameTimeThreshold(FabricClientCommandSource source, double thresholdMs) {
		// The threshold is clamped to 1..1000 ms. For example, 0 becomes 1 and 5000 becomes 1000.
		config.frameStutterThresholdMs = Math.max(1.0D, Math.min(1000.0D, thresholdMs));
		saveConfig();
		send(source, "Frametime spike threshold set to " + formatMs(config.frameStutterThresholdMs) + " ms.");
		return 1;
	}

	private static int resetFrameTimeSamples(FabricClientCommandSource source) {
		Arrays.fill(frameTimesMs, 0.0D);
		frameTimeIndex = 0;
		frameTimeCount = 0;
		lastFrameTimeNanos = 0L;
		send(source, "Frametime samples reset.");
		return 1;
	}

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

	private static int setTimeOverrideTicks(FabricClientCommandSource source, int ticks, boolean enable) {
		config.timeOverrideTicks = normalizeDayTicks(ticks);
		// When enable is false the on/off state is left as it was, and only the tick value
		// changes.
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

	private static int setZoom(FabricClientCommandSource source, boolean enabled) {
		config.zoomEnabled = enabled;
		// Clearing key state and progress here drops zoom at once instead of animating out.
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
		// The percent is kept between 100 and 5000, which is 1x to 50x.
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
				// Any clicks queued by this press are drained so they cannot pile up and fire
				// after release. Returning here means the press tick itself never counts toward
				// the hold.
				while (entityHiderKey.consumeClick()) {
				}
				return;
			}

			if (!entityHiderLongPressHandled) {
				entityHiderHoldTicks++;
				// The count only rises while the long press is unhandled, so it fires once per
				// hold and stays at 100.
				if (entityHiderHoldTicks >= 100) {
					togglePingDisplayFromKey();
					entityHiderLongPressHandled = true;
				}
			}

			return;
		}

		if (entityHiderKeyDown) {
			// After a long press has toggled the ping display, the release does nothing, so one
			// hold never flips both settings.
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

	private static void handleSimpleHudKey() {
		if (simpleHudKey == null) {
			return;
		}

		// This toggles only on the down edge of isDown. Clicks are drained afterwards so they do
		// not build up unused.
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
	 * Each queued click runs the action once, so two clicks in one tick toggle the setting twice
	 * and end where it started.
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

	private static void handleZoomKey(Minecraft client) {
		// If zoom cannot run, the key state is cleared and cinematic camera is restored, so a zoom
		// cut off mid-press does not leave the setting changed.
		if (zoomKey == null || !config.zoomEnabled || client.player == null) {
			zoomKeyDown = false;
			restoreSmoothCamera(client);
			return;
		}

		boolean wasZoomKeyDown = zoomKeyDown;
		zoomKeyDown = zoomKey.isDown();
		// A fresh press starts again at step 0 unless scroll steps are set to be remembered
		// between presses.
		if (zoomKeyDown && !wasZoomKeyDown && !config.zoomRememberScrollSteps) {
			zoomScrollStep = 0;
			zoomScrollAnimatedStep = 0.0D;
		}

		if (zoomKeyDown && config.zoomCinematicCameraEnabled) {
			applySmoothCamera(client);
		} else {
			restoreSmoothCamera(client);
		}

		while (zoomKey.consumeClick()) {
		}
	}

	private static void handlePerspectiveToggleKey(Minecraft client) {
		if (perspectiveToggleKey == null || !config.perspectiveFreelookEnabled || client.player == null || client.options == null) {
			disablePerspectiveFreelook(client, true);
			return;
		}

		boolean keyDown = perspectiveToggleKey.isDown();
		if (keyDown && !perspectiveFreelookEnabled) {
			enablePerspectiveFreelook(client);
		} else if (!keyDown && perspectiveFreelookEnabled) {
			disablePerspectiveFreelook(client, true);
		}

		if (perspectiveFreelookEnabled) {
			// Third person is forced again on every pass while the key is held, so a camera change
			// made during freelook is overridden until release.
			client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		}

		while (perspectiveToggleKey.consumeClick()) {
		}
	}

	private static void enablePerspectiveFreelook(Minecraft client) {
		if (client.player == null || client.options == null) {
			return;
		}

		// The current camera type is captured here so release restores it instead of always
		// returning to first person.
		perspectiveBefore = client.options.getCameraType();
		perspectivePitch = client.player.getXRot();
		perspectiveYaw = client.player.getYRot();
		// The camera distance goes back to 4.0 on every new freelook session.
		perspectiveCameraDistance = 4.0D;
		perspectiveFreelookEnabled = true;
		client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
	}

	private static void disablePerspectiveFreelook(Minecraft client, boolean restoreCamera) {
		// This early return keeps perspectiveBefore from being reapplied every call while freelook
		// is already off. handlePerspectiveToggleKey calls this on each pass when the feature is
		// disabled, and without the return the camera type could never be changed by hand.
		if (!perspectiveFreelookEnabled) {
			return;
		}

		perspectiveFreelookEnabled = false;
		if (restoreCamera && client != null && client.options != null) {
			client.options.setCameraType(perspectiveBefore);
		}
	}

	private static double currentZoomFactor() {
		// The factor is stored as a percent, so 400 gives 4.0x. With a per-step value of 110 and
		// an animated step of 2, the result is 4.0 * 1.1^2 = 4.84. Negative steps shrink it, and
		// the result is clamped to 0.8..50.
		double baseFactor = config.zoomFactorPercent / 100.0D;
		// An animated step within 0.0001 of zero counts as no scroll, so the plain base factor is
		// used.
		if (!config.zoomScrollEnabled || Math.abs(zoomScrollAnimatedStep) <= 0.0001D) {
			return baseFactor;
		}

		double perStepFactor = config.zoomPerStepPercent / 100.0D;
		double steppedFactor = baseFactor * Math.pow(perStepFactor, zoomScrollAnimatedStep);
		return clamp(steppedFactor, 0.80D, 50.00D);
	}

	private static void updateZoomScrollStep() {
		long now = System.nanoTime();

		// A zero start time marks the first call. It snaps every step field to the current step so
		// nothing animates from a stale value.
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

		// If the target changes mid-animation, the new animation starts from the current animated
		// value, so the zoom does not jump.
		if (zoomScrollAnimationTargetStep != zoomScrollStep) {
			zoomScrollAnimationStartStep = zoomScrollAnimatedStep;
			zoomScrollAnimationTargetStep = zoomScrollStep;
			zoomScrollAnimationStartNanos = now;
		}

		// Duration is smoothness percent times 4.2 ms, so 50% gives 210 ms and 100% gives 420 ms.
		// Zero or negative values snap straight to the target.
		int durationMs = (int) Math.round(config.zoomScrollSmoothnessPercent * 4.2D);
		if (durationMs <= 0) {
			zoomScrollAnimatedStep = zoomScrollStep;
			return;
		}

		double elapsedSeconds = Math.max(0.0D, (now - zoomScrollAnimationStartNanos) / 1_000_000_000.0D);
		double progress = Math.min(1.0D, elapsedSeconds / (durationMs / 1000.0D));
		double eased = smoothStep(progress);
		zoomScrollAnimatedStep = zoomScrollAnimationStartStep + (zoomScrollAnimationTargetStep - zoomScrollAnimationStartStep) * eased;

		// At the end the value is set to the exact integer step so no floating-point residue is
		// left after easing.
		if (progress >= 1.0D) {
			zoomScrollAnimatedStep = zoomScrollStep;
		}
	}

	private static void applySmoothCamera(Minecraft client) {
		// The applied flag ensures the user's own setting is captured only once. A second capture
		// would record true as the previous value and leave cinematic camera on after zooming
		// ends.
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

	private static void updateZoomProgress() {
		long now = System.nanoTime();
		// On the first call there is no previous timestamp, so progress snaps to the target.
		if (lastZoomNanos == 0L) {
			lastZoomNanos = now;
			zoomProgress = zoomKeyDown && config.zoomEnabled ? 1.0D : 0.0D;
			return;
		}

		// The elapsed time is capped at 0.25 s, so after a stall the zoom advances by at most a
		// quarter second's worth instead of jumping across the whole transition.
		double deltaSeconds = Math.max(0.0D, Math.min(0.25D, (now - lastZoomNanos) / 1_000_000_000.0D));
		lastZoomNanos = now;
		double target = zoomKeyDown && config.zoomEnabled ? 1.0D : 0.0D;

		if (!config.zoomSmoothTransitionEnabled) {
			zoomProgress = target;
			return;
		}

		// The zoom-in time is used when moving toward 1 and the zoom-out time when moving toward
		// 0.
		int durationMs = target > zoomProgress ? config.zoomInTimeMs : config.zoomOutTimeMs;
		if (durationMs <= 0) {
			zoomProgress = target;
			return;
		}

		// Progress moves linearly. With a 200 ms duration, a 16.7 ms frame moves it by about
		// 0.083.
		double step = deltaSeconds / (durationMs / 1000.0D);
		if (target > zoomProgress) {
			zoomProgress = Math.min(target, zoomProgress + step);
		} else {
			zoomProgress = Math.max(target, zoomProgress - step);
		}
	}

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
		// UUIDs are deduplicated by exact match and names without regard to case. Either one may
		// be null, and the other is still added.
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

	private static int allowUuid(FabricClientCommandSource source, String uuid) {
		String normalized = normalizeUuid(uuid);
		if (normalized == null) {
			send(source, "That UUID is not valid.");
			return 0;
		}

		// Duplicates are checked against the normalized form, so the stored list only holds what
		// normalizeUuid returns.
		if (!config.visibleUuids.contains(normalized)) {
			config.visibleUuids.add(normalized);
			saveConfig();
		}

		send(source, "Allowed UUID " + normalized + ".");
		return 1;
	}

	private static int removeName(FabricClientCommandSource source, String name) {
		boolean removed = removeIgnoreCase(config.visibleNames, name);
		saveConfig();
		send(source, removed ? "Removed name " + name + "." : "Name was not in the allowlist.");
		// Returns 0 when the name was not present, so the command reports failure.
		return removed ? 1 : 0;
	}
}
