package dev.garvifen;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/**
 * Registers the client commands. Every handler reads and writes the shared static config, and most
 * setters save it immediately.
 */
public class GarviFenClient implements ClientModInitializer {
    /**
     * Starts as a fresh Config, so handlers never see a null config.
     */
    private static Config config = new Config();
    /**
     * May be null; showProfiles checks for this before counting profiles.
     */
    private static ProfileStore profileStore;
    private static Path frameLogPath;

    /**
     * Builds the frametime subtree under the given literal, so the same tree can be registered
     * under more than one name.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> frameTimeTree(String literal) {
        // Every toggle lambda reads config when the command runs, not when the tree is built, so
        // it flips the current value.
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

    private static LiteralArgumentBuilder<FabricClientCommandSource> timeTree(String literal) {
        return ClientCommands.literal(literal)
                .executes(context -> showTimeStatus(context.getSource()))
                .then(ClientCommands.literal("status").executes(context -> showTimeStatus(context.getSource())))
                .then(ClientCommands.literal("on").executes(context -> setTimeOverride(context.getSource(), true)))
                .then(ClientCommands.literal("off").executes(context -> setTimeOverride(context.getSource(), false)))
                .then(ClientCommands.literal("toggle").executes(context -> setTimeOverride(context.getSource(), !config.timeOverrideEnabled)))
                .then(ClientCommands.literal("day").executes(context -> setTimeOverrideTicks(context.getSource(), 1000, true)))
                .then(ClientCommands.literal("noon").executes(context -> setTimeOverrideTicks(context.getSource(), 6000, true)))
                .then(ClientCommands.literal("afternoon").executes(context -> setTimeOverrideTicks(context.getSource(), 9000, true)))
                .then(ClientCommands.literal("sunset").executes(context -> setTimeOverrideTicks(context.getSource(), 12000, true)))
                .then(ClientCommands.literal("evening").executes(context -> setTimeOverrideTicks(context.getSource(), 13000, true)))
                .then(ClientCommands.literal("night").executes(context -> setTimeOverrideTicks(context.getSource(), 15000, true)))
                .then(ClientCommands.literal("midnight").executes(context -> setTimeOverrideTicks(context.getSource(), 18000, true)))
                .then(ClientCommands.literal("dawn").executes(context -> setTimeOverrideTicks(context.getSource(), 23000, true)))
                .then(ClientCommands.literal("sunrise").executes(context -> setTimeOverrideTicks(context.getSource(), 0, true)))
                .then(ClientCommands.literal("set")
                        .then(ClientCommands.argument("ticks", IntegerArgumentType.integer(0, 23999))
                                .executes(context -> setTimeOverrideTicks(context.getSource(), IntegerArgumentType.getInteger(context, "ticks"), true))));
    }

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
        // Brigadier takes a positive return as success; the handlers here return 1 on success and
        // 0 when nothing was applied.
        return 1;
    }

    private static int showProfiles(FabricClientCommandSource source) {
        send(source, "Active settings profile: " + getActiveProfileName() + ". Available: " + String.join(", ", getProfileNames()) + ".");
        send(source, "Use /zfdutils profile switch <name>, save <name>, delete <name>, or cycle.");
        // The result is the number of profiles rather than 1, and 0 when no profile store has been
        // assigned.
        return profileStore == null ? 0 : profileStore.profiles.size();
    }

    private static int switchProfileCommand(FabricClientCommandSource source, String name) {
        String resolved = findProfileName(name);
        if (resolved == null) {
            // The message trims the input, so stray spaces do not appear in the quoted name.
            send(source, "No settings profile named '" + name.trim() + "'.");
            return 0;
        }
        // Uses the resolved name, so the confirmation shows the stored spelling rather than what
        // was typed.
        switchProfile(resolved, false);
        send(source, "Settings profile switched to " + resolved + ".");
        return 1;
    }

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
        // Any result other than INVALID_NAME or COOLDOWN counts as success. The message shows
        // getActiveProfileName() rather than the name as typed.
        send(source, "Saved the current settings as profile " + getActiveProfileName() + ".");
        return 1;
    }

    private static int deleteProfileCommand(FabricClientCommandSource source, String name) {
        String resolved = findProfileName(name);
        if (resolved == null) {
            send(source, "No settings profile named '" + name.trim() + "'.");
            return 0;
        }
        // Checks run in this order: the active profile, then the two fixed fallbacks, then the
        // last remaining profile. Whichever fails first sets the message the user sees.
        if (resolved.equals(profileStore.activeProfile)) {
            send(source, "Switch away from the active profile before deleting it.");
            return 0;
        }
        // Default and Vanilla are never deleted, so the profile list keeps these fallbacks.
        if ("Default".equals(resolved) || "Vanilla".equals(resolved)) {
            send(source, "The Default and Vanilla profiles are kept as permanent fallbacks.");
            return 0;
        }
        if (profileStore.profiles.size() <= 1) {
            send(source, "At least one settings profile must remain.");
            return 0;
        }

        // Removes by the resolved name rather than the raw input, then persists at once, so the
        // deletion is kept even if the client exits right after.
        profileStore.profiles.remove(resolved);
        saveProfileStore();
        send(source, "Deleted settings profile " + resolved + ".");
        return 1;
    }

    private static int showEntityHiderStatus(FabricClientCommandSource source) {
        // The radius is mentioned only while it is enabled; showRadius reports it either way.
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

    private static int setTabPingNextToNames(FabricClientCommandSource source, boolean enabled) {
        // Passing false selects "icon", never "both"; the "both" mode is reachable only through
        // setTabPingMode.
        config.tabPingMode = enabled ? "names" : "icon";
        saveConfig();
        send(source, "Tab ping mode set to " + normalizedTabPingMode() + ".");
        return 1;
    }

    private static int setTabPingMode(FabricClientCommandSource source, String mode) {
        // Only the normalized form is stored, so this path never writes a raw mode string into the
        // config.
        config.tabPingMode = normalizeTabPingMode(mode);
        saveConfig();
        send(source, "Tab ping mode set to " + normalizedTabPingMode() + ".");
        return 1;
    }

    private static int setKeepCrouch(FabricClientCommandSource source, boolean enabled) {
        config.keepCrouchEnabled = enabled;
        saveConfig();
        // Tracking is reset only when the feature is turned off, and only after the new value is
        // saved.
        if (!enabled) {
            resetKeepCrouchTracking();
        }
        send(source, "Keep crouch " + onOff(enabled) + ".");
        return 1;
    }

    /**
     * The multiplier is clamped and saved before the creative check, so a value set outside
     * creative is kept and applies later; the command then returns 0 even though the setting
     * changed.
     */
    private static int setFlySpeed(FabricClientCommandSource source, int multiplier) {
        config.flySpeedMultiplier = clamp(multiplier, 1, 1000);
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

    /**
     * Outcome of a named profile save. The command maps INVALID_NAME and COOLDOWN to their own
     * messages and returns 0 for both.
     */
    public enum ProfileSaveResult {
        SAVED,
        INVALID_NAME,
        COOLDOWN
    }

}
