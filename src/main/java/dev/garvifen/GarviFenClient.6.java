package dev.garvifen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

public class GarviFenClient implements ClientModInitializer {
	private static final int FRAME_GRAPH_WIDTH = 160;
	private static final int FRAME_GRAPH_HEIGHT = 44;
	private static final int FRAME_GRAPH_LABEL_HEIGHT = 22;
	private static final int FRAME_GRAPH_COLOR_TEXT_OFFSET = 4;
	private static final double FRAME_GRAPH_16MS_LINE_MS = 16.67D;
	private static final double FRAME_GRAPH_MIN_FULL_HEIGHT_MS = 50.0D;
	/**
	 * One daemon thread writes all log files in submission order, off the render thread, and does
	 * not keep the JVM alive on exit. Lines still queued when the JVM exits may be lost.
	 */
	private static final ExecutorService FRAME_LOG_EXECUTOR = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "ZFD Utilities Frame Log");
		thread.setDaemon(true);
		return thread;
	});
	private static Config config = new Config();
	private static Path frameLogPath;
	private static Path mouseDiagnosticsLogPath;
	private static boolean holdingSneak;
	private static boolean preserveSneakInScreen;
	private static boolean inScreenWhileKeepingCrouch;
	/**
	 * Ring buffer of frame times. Its length equals FRAME_GRAPH_WIDTH, so the graph has one column
	 * per slot. Unwritten slots stay 0.0.
	 */
	private static final double[] frameTimesMs = new double[160];
	private static int frameTimeIndex;
	private static int frameTimeCount;
	private static long lastFrameTimeNanos;
	private static long latestGcCollectionDelta;
	private static long latestGcTimeDeltaMs;
	private static long mouseSampleStartNanos;
	private static long mouseLastEventNanos;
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

	private static int removeUuid(FabricClientCommandSource source, String uuid) {
		String normalized = normalizeUuid(uuid);
		if (normalized == null) {
			send(source, "That UUID is not valid.");
			return 0;
		}
		boolean removed = config.visibleUuids.remove(normalized);
		// Saved even when nothing was removed.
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

	private static int setRadiusBlocks(FabricClientCommandSource source, float blocks) {
		// Clamped to 1..512 blocks. Setting a size also turns the radius on.
		config.radiusBlocks = Math.max(1.0F, Math.min(512.0F, blocks));
		config.radiusEnabled = true;
		saveConfig();
		send(source, "Entity hider radius set to " + formatBlocks(config.radiusBlocks) + " blocks.");
		return 1;
	}

	// Keeps the sneak key held while a screen is open if the player was sneaking when it opened.
	private static void applyKeepCrouch(Minecraft client) {
		// Returns without clearing tracking state.
		if (client.options == null) {
			return;
		}

		// Disabled, or no player: all keep-crouch state is cleared.
		if (!config.keepCrouchEnabled || client.player == null) {
			resetKeepCrouchTracking();
			return;
		}

		if (currentScreen(client) == null) {
			// The screen has just closed. If sneaking was being kept, the key is pressed again so
			// the sneak continues.
			if (inScreenWhileKeepingCrouch) {
				if (preserveSneakInScreen && !client.options.keyShift.isDown()) {
					client.options.keyShift.setDown(true);
					holdingSneak = true;
				}
			}
			// Re-sampled every tick outside screens, so opening a screen knows whether the player
			// was sneaking.
			preserveSneakInScreen = isSneaking(client.player, client.options.keyShift.isDown());
			inScreenWhileKeepingCrouch = false;
			return;
		}

		// On the first tick in a screen, the state is taken as is. Later ticks can only turn
		// preservation on, never off.
		if (!inScreenWhileKeepingCrouch) {
			preserveSneakInScreen = isSneaking(client.player, client.options.keyShift.isDown());
			inScreenWhileKeepingCrouch = true;
		} else if (isSneaking(client.player, client.options.keyShift.isDown())) {
			preserveSneakInScreen = true;
		}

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

	private static int renderSimpleHudOverlay(GuiGraphicsExtractor graphics, Minecraft client) {
		Player player = client.player;
		Font font = client.font;
		int x = config.simpleHudX;
		int y = config.simpleHudY;
		// When right-aligned, simpleHudX is a distance from the right edge, clamped so x is never
		// negative.
		boolean alignRight = "right".equals(normalizedSimpleHudAlignment());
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

		// The alpha is forced opaque, so the top byte of the configured colour is ignored.
		// Example: 0x00FF00 becomes 0xFF00FF00.
		int color = 0xFF000000 | (config.simpleHudTextColor & 0x00FFFFFF);
		for (String line : lines) {
			nextY += drawSimpleHudText(graphics, font, line, x, nextY, color, alignRight);
		}

		if (config.simpleHudEquipmentEnabled) {
			nextY += renderSimpleHudEquipment(graphics, client, x, nextY + 4, alignRight);
		}

		// Returns the bottom of the HUD plus 4 px of padding, never less than 6.
		return Math.max(nextY + 4, 6);
	}

	private static int renderSimpleHudEquipment(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, boolean alignRight) {
		Player player = client.player;
		// Right-aligned rows are moved 72 px left of the anchor, clamped at 0.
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

		// Height used by the rows, or 0 when nothing was shown.
		return Math.max(0, rowY - y);
	}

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

		// Each row takes 18 px plus a 4 px gap.
		return y + rowHeight + 4;
	}

	private static boolean shouldShowEquipmentStack(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}

		// Damageable items and stacks of more than one are always shown. Other items appear only
		// when the setting is on.
		return config.simpleHudShowNonToolsArmor || stack.isDamageableItem() || stack.getCount() > 1;
	}

	private static String equipmentLabel(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return "";
		}

		// Durability takes precedence over stack count.
		if (config.simpleHudDurabilityEnabled && stack.isDamageableItem()) {
			// Remaining durability, clamped at 0. Example: max 250 with damage 40 shows 210.
			return Integer.toString(Math.max(0, stack.getMaxDamage() - stack.getDamageValue()));
		}

		if (config.simpleHudBlockCountEnabled && stack.getCount() > 1) {
			return Integer.toString(stack.getCount());
		}

		return "";
	}

	private static int drawSimpleHudText(GuiGraphicsExtractor graphics, Font font, String text, int screenX, int screenY, int color, boolean alignRight) {
		// simpleHudTextScale is a percentage. Screen coordinates are divided by the scale, so
		// after the pose is scaled the text lands at screenX, screenY. Example: 150% with x 30
		// gives a logical 20.
		float scale = config.simpleHudTextScale / 100.0F;
		int width = font.width(text);
		int logicalX = Math.round(screenX / scale);
		int logicalY = Math.round(screenY / scale);
		if (alignRight) {
			// The width is in unscaled units, so right alignment is correct after scaling.
			logicalX -= width;
		}

		graphics.pose().pushMatrix();
		graphics.pose().scale(scale, scale);
		if (config.simpleHudTextBackgroundEnabled) {
			graphics.fill(logicalX - 2, logicalY - 1, logicalX + width + 2, logicalY + 10, 0x66000000);
		}
		graphics.text(font, text, logicalX, logicalY, color, true);
		graphics.pose().popMatrix();
		// Line advance is 10 px times the scale, at least 1. Example: 75% gives round(7.5) = 8.
		return Math.max(1, Math.round(10.0F * scale));
	}

	private static String coordinateLine(Minecraft client, Player player) {
		return player.getBlockX() + ", " + player.getBlockY() + ", " + player.getBlockZ()
				+ " (" + dimensionLabel(client) + " " + directionLabel(player.getYRot()) + ")";
	}

	private static String chunkCoordinateLine(Player player) {
		ChunkPos chunk = player.chunkPosition();
		// floorMod keeps local coordinates in 0..15 for negative blocks: -1 becomes 15.
		int localX = Math.floorMod(player.getBlockX(), 16);
		int localZ = Math.floorMod(player.getBlockZ(), 16);
		return "Chunk: " + chunk.x() + ", " + chunk.z() + " (" + localX + ", " + localZ + ")";
	}

	private static String dimensionLabel(Minecraft client) {
		if (client.level == null) {
			return "World";
		}

		String path = client.level.dimension().identifier().getPath();
		return switch (path) {
			case "overworld" -> "Overworld";
			case "the_nether" -> "Nether";
			case "the_end" -> "End";
			// Unknown dimensions show their raw path.
			default -> path;
		};
	}

	private static String directionLabel(float yaw) {
		// Yaw is cut into four 90° sectors centred on the axes. Example: yaw 90 gives floor(1.5) =
		// 1, West. Yaw -45 gives 0, South.
		int direction = Math.floorMod((int) Math.floor((yaw * 4.0F / 360.0F) + 0.5F), 4);
		return switch (direction) {
			case 0 -> "South +Z";
			case 1 -> "West -X";
			case 2 -> "North -Z";
			default -> "East +X";
		};
	}

	private static String roundedTenth(float value) {
		// Whole numbers print without a decimal. Other values print one decimal with a '.'
		// separator in every locale.
		if (value == Math.round(value)) {
			return Integer.toString(Math.round(value));
		}

		return String.format(Locale.ROOT, "%.1f", value);
	}

	private static void recordFrameTime() {
		long now = System.nanoTime();
		// A zero timestamp means no previous frame yet. The first call only seeds it.
		if (lastFrameTimeNanos == 0L) {
			lastFrameTimeNanos = now;
			return;
		}

		double frameMs = (now - lastFrameTimeNanos) / 1_000_000.0D;
		lastFrameTimeNanos = now;
		// The GC snapshot is refreshed even when the sample below is discarded.
		updateGcSnapshot();
		// Gaps of zero or less, or over ten seconds, are not stored. A non-positive time would
		// also look like an empty slot.
		if (frameMs <= 0.0D || frameMs > 10_000.0D) {
			return;
		}

		frameTimesMs[frameTimeIndex] = frameMs;
		frameTimeIndex = (frameTimeIndex + 1) % frameTimesMs.length;
		// The count saturates at the buffer length once the ring wraps.
		frameTimeCount = Math.min(frameTimeCount + 1, frameTimesMs.length);
		if (config.mouseDiagnosticsEnabled) {
			mouseWorstFrameMsThisSecond = Math.max(mouseWorstFrameMsThisSecond, frameMs);
			if (frameMs >= config.frameStutterThresholdMs) {
				mouseFrameSpikesThisSecond++;
			}
		}

		if (config.frameTimeLogEnabled && frameMs >= config.frameStutterThresholdMs) {
			logFrameSpike(frameMs);
		}
	}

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
		// Full graph height covers at least 50 ms, or twice the threshold if that is larger.
		// Example: a 30 ms threshold gives a 60 ms scale, so the threshold line sits halfway up.
		double scaleMs = Math.max(FRAME_GRAPH_MIN_FULL_HEIGHT_MS, config.frameStutterThresholdMs * 2.0D);

		graphics.fill(x - 2, y - 2, x + width + 2, y + height + FRAME_GRAPH_LABEL_HEIGHT, 0xAA000000);

		// The green band spans from the baseline up to the 16.67 ms level. With a 60 ms scale that
		// is round(44 * 16.67 / 60) = 12 px. Clamping to height keeps the line inside the graph.
		int fpsLineY = y + height - (int) Math.round(Math.min(height, height * FRAME_GRAPH_16MS_LINE_MS / scaleMs));
		graphics.fill(x, fpsLineY, x + width, y + height, 0x22228822);
		int thresholdY = y + height - (int) Math.round(Math.min(height, height * config.frameStutterThresholdMs / scaleMs));
		graphics.fill(x, thresholdY, x + width, thresholdY + 1, 0x88FFAA00);

		// One column per sample, oldest on the left.
		for (int i = 0; i < width && i < frameTimeCount; i++) {
			// Unwritten slots hold 0.0, since only positive times are stored. Such slots are
			// skipped below and left blank.
			int index = Math.floorMod(frameTimeIndex - width + i, frameTimesMs.length);
			double frameMs = frameTimesMs[index];
			if (frameMs <= 0.0D) {
				continue;
			}

			// Bars are at least 1 px tall and never taller than the graph.
			int barHeight = Math.max(1, (int) Math.round(Math.min(height, height * frameMs / scaleMs)));
			// Red at or above the stutter threshold, yellow above 16.67 ms, green otherwise.
			int color = frameMs >= config.frameStutterThresholdMs ? 0xFFFF5555 : frameMs > FRAME_GRAPH_16MS_LINE_MS ? 0xFFFFFF55 : 0xFF55FF55;
			graphics.fill(x + i, y + height - barHeight, x + i + 1, y + height, color);
		}

		String stats = "Frame " + formatMs(latest) + " ms"
				+ "  avg " + formatMs(average)
				+ "  worst " + formatMs(worst)
				+ "  1% low " + Math.round(onePercentLowFps) + " fps";
		graphics.text(client.font, stats, x, y + height + FRAME_GRAPH_COLOR_TEXT_OFFSET, 0xFFFFFFFF, true);
	}

	private static double latestFrameTime() {
		// floorMod wraps the slot before the write index, so -1 becomes 159.
		return frameTimeCount == 0 ? 0.0D : frameTimesMs[Math.floorMod(frameTimeIndex - 1, frameTimesMs.length)];
	}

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

		// Slots 0..frameTimeCount-1 are exactly the written ones, because writing starts at 0.
		// Sorting a copy keeps the ring order intact.
		double[] copy = Arrays.copyOf(frameTimesMs, frameTimeCount);
		Arrays.sort(copy);
		// Example: 160 samples gives floor(158.4) - 1 = index 157 of the sorted copy. A single
		// sample gives -1, which is clamped to 0.
		int index = Math.max(0, (int) Math.floor(frameTimeCount * 0.99D) - 1);
		double frameMs = copy[index];
		return frameMs <= 0.0D ? 0.0D : 1000.0D / frameMs;
	}

	private static void logFrameSpike(double frameMs) {
		// The path is read once, so the queued write uses the path as it was when the spike
		// happened.
		Path path = frameLogPath;
		if (path == null) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		Runtime runtime = Runtime.getRuntime();
		long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / 1_048_576L;
		long totalMb = runtime.totalMemory() / 1_048_576L;
		String screen = currentScreenName(client);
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
			// The line is built on the calling thread and only the file write is queued. If the
			// executor rejects the task, the line is dropped.
			FRAME_LOG_EXECUTOR.execute(() -> appendFrameLogLine(path, line));
		} catch (RejectedExecutionException ignored) {
		}
	}

	private static void writeFrameLogHeader() {
		writeFrameLogHeader(frameLogPath);
	}

	private static void writeFrameLogHeader(Path path) {
		if (path == null || Files.exists(path)) {
			return;
		}

		try {
			Files.createDirectories(path.getParent());
			// Column order must match the line built in logFrameSpike.
			Files.writeString(path, "epoch_ms,frame_ms,rolling_avg_ms,rolling_worst_ms,gc_count_delta,gc_time_delta_ms,used_memory_mb,total_memory_mb,screen,world_loaded,server,vsync,max_fps\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException ignored) {
		}
	}

	private static void appendFrameLogLine(Path path, String line) {
		try {
			Files.createDirectories(path.getParent());
			// This is a no-op while the file exists. If the log is deleted, it gets its header
			// back on the next write.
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
			// Column order must match logMouseDiagnosticsSample. Its options string fills the four
			// columns raw_input through max_fps.
			Files.writeString(path, "epoch_ms,mouse_events_per_second,active_mouse_events_per_second,mouse_pixels_per_second,max_mouse_event_gap_ms,frame_spikes_per_second,worst_frame_ms,latest_frame_ms,rolling_avg_ms,rolling_worst_ms,gc_count_delta,gc_time_delta_ms,screen,world_loaded,server,raw_input,fullscreen,vsync,max_fps,diagnosis\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException ignored) {
		}
	}

	/**
	 * Counters are copied for display and logging. The window is then restarted at now, so the
	 * next one begins exactly where this one ended.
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
	 * Unlike the per-window reset, this also forgets the last mouse position and event time.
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

}
