/*
 * Builds the mod's Cloth Config settings screen, seeding every entry with the current value read
 * from GarviFenClient and handing each edited value back through a matching FromMenu setter. Five
 * tabs are created up front, and each is then filled with top-level entries and collapsed
 * subcategories. Most entries write straight to the client from their own save consumer. The time
 * preset and tick slider instead stash their values in local holders, which the builder's saving
 * runnable applies in one call before asking the client to save. The voice chat block is built
 * only when experimental features are already enabled as the screen is created.
 */
package dev.garvifen;

import java.util.Locale;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Static-only factory with no state between calls, so each call to create reads the client
 * settings afresh and builds a new screen.
 */
public final class GarviFenConfigScreen {
    /**
     * These strings are both the values stored through the tab ping selector and the suffixes of
     * its translation keys, so renaming one changes what the client receives and which label is
     * looked up.
     */
    private static final String TAB_ICON = "icon";
    private static final String TAB_NAMES = "names";
    private static final String TAB_BOTH = "both";
    /**
     * Like the tab constants, these strings serve as the stored alignment values and as the
     * suffixes of the alignment label keys.
     */
    private static final String ALIGN_LEFT = "left";
    private static final String ALIGN_RIGHT = "right";

    /**
     * Private so the class is only used through its static create method.
     */
    private GarviFenConfigScreen() {
    }

    /**
     * Called with the screen to return to; the result is not shown here but handed back to the
     * caller, and every entry's save consumer runs only when the user saves, not while building.
     */
    public static Screen create(Screen parent) {
        // Read once before any entry exists, so the opening preset is kept and can be passed to
        // the time setter beside the newly chosen one when saving.
        String initialTimePreset = GarviFenClient.getTimePreset();
        int initialTimeTicks = GarviFenClient.getTimeOverrideTicks();
        // Time preset and ticks are collected here and applied together when the screen saves
        String[] selectedTimePreset = {initialTimePreset};
        // Single-element arrays are used because lambdas may only capture effectively final
        // locals, and the save consumers below must overwrite these values.
        int[] selectedTimeTicks = {initialTimeTicks};

        // The title is a translated string followed by a literal version suffix, so the version
        // shows up whatever language is active.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable("text.garvifen.config.title")
                        .append(Component.literal(" — v" + GarviFenClient.getModVersion())))
                .setSavingRunnable(() -> {
                    // Reads the holders filled by the time preset and tick entries, so it depends
                    // on those save consumers having run first. If they never write, the holders
                    // still hold the values read when the screen opened, and the client gets the
                    // opening preset and ticks back.
                    GarviFenClient.setTimeSettingsFromMenu(selectedTimePreset[0], selectedTimeTicks[0], initialTimePreset);
                    // Runs after the time settings call, so anything saved here already includes
                    // the chosen preset and ticks.
                    GarviFenClient.saveFromMenu();
                });

        // One entry builder produces every entry and subcategory below; entries it builds do
        // nothing until they are added to a category or subcategory.
        ConfigEntryBuilder entries = builder.entryBuilder();

        // All five tabs are created here, before any entry is added, so their order is set by
        // these lines even though entries go into them out of order further down.
        ConfigCategory settings = builder.getOrCreateCategory(Component.translatable("text.garvifen.config.category.settings"));
        ConfigCategory controls = builder.getOrCreateCategory(Component.translatable("text.garvifen.config.category.controls"));
        ConfigCategory hud = builder.getOrCreateCategory(Component.translatable("text.garvifen.config.category.hud"));
        ConfigCategory cameraVisuals = builder.getOrCreateCategory(Component.translatable("text.garvifen.config.category.visuals"));
        ConfigCategory performance = builder.getOrCreateCategory(Component.translatable("text.garvifen.config.category.performance"));

        // Subcategories are built collapsed and must be filled before build is called on them,
        // since only the built entry is added to a tab.
        SubCategoryBuilder profiles = entries.startSubCategory(Component.translatable("text.garvifen.config.subcategory.profiles"))
                .setExpanded(false);
        // The selector's options are the profile names the client reports when the screen opens;
        // choosing one only requests a switch, and that happens when the screen saves. Each option
        // gets its own tooltip from profileTooltip.
        profiles.add(entries.startSelector(
                        Component.translatable("text.garvifen.config.active_profile"),
                        GarviFenClient.getProfileNames(),
                        GarviFenClient.getActiveProfileName())
                .setDefaultValue("Default")
                .setSaveConsumer(GarviFenClient::requestProfileSwitchFromMenu)
                .setTooltipSupplier(profileName -> Optional.of(new Component[]{profileTooltip(profileName)}))
                .build());
        // A custom entry placed under the selector and given the same parent screen that create
        // received.
        profiles.add(new GarviFenProfileSaveButtonEntry(parent));
        // Settings gets, in order, the profiles subcategory, the experimental toggle, the two mod
        // menu icon toggles and, when experimental features are on, the voice chat subcategory.
        settings.addEntry(profiles.build());

        // Saving this toggle does not add or remove the voice chat block in the screen already
        // open, because that block is decided from the value read when create runs.
        settings.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.experimental_features"),
                        GarviFenClient.areExperimentalFeaturesEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setExperimentalFeaturesEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.experimental_features.tooltip"))
                .build());

        // Controls is filled from four places in this method: this toggle, keep crouch, play
        // screen folders and fly speed, shown in that order.
        controls.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.entity_hider"),
                        GarviFenClient.isEntityHiderEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setEntityHiderEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.entity_hider.tooltip"))
                .build());

        // The ping subcategory holds three toggles and the tab position selector, and is added to
        // the HUD tab first.
        SubCategoryBuilder pingHud = entries.startSubCategory(Component.translatable("text.garvifen.config.subcategory.ping"))
                .setExpanded(false);
        pingHud.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.ping_display"),
                        GarviFenClient.isPingDisplayEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setPingDisplayEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.ping_display.tooltip"))
                .build());
        pingHud.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.ping_category_summary"),
                        GarviFenClient.isPingCategorySummaryEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setPingCategorySummaryEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.ping_category_summary.tooltip"))
                .build());
        pingHud.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.world_name_ping"),
                        GarviFenClient.isWorldNamePingEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setWorldNamePingEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.world_name_ping.tooltip"))
                .build());
        // The option list is built from the TAB constants, so the value the client returns must be
        // one of icon, names or both to match an option. Each option is labelled by appending it
        // to the key, for example both reads the key ending in tab_ping_position.both.
        pingHud.add(entries.startSelector(
                        Component.translatable("text.garvifen.config.tab_ping_position"),
                        new String[]{TAB_ICON, TAB_NAMES, TAB_BOTH},
                        GarviFenClient.getTabPingMode())
                .setDefaultValue(TAB_ICON)
                .setNameProvider(mode -> Component.translatable("text.garvifen.config.tab_ping_position." + mode))
                .setSaveConsumer(GarviFenClient::setTabPingModeFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.tab_ping_position.tooltip"))
                .build());
        // HUD subcategories appear in the order added: ping, simple HUD, status, equipment, then
        // the performance overlay.
        hud.addEntry(pingHud.build());

        // Holds the simple HUD switch together with its colour, background, scale, alignment and
        // offset settings.
        SubCategoryBuilder simpleHud = entries.startSubCategory(Component.translatable("text.garvifen.config.subcategory.simple_hud"))
                .setExpanded(false);
        simpleHud.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud"),
                        GarviFenClient.isSimpleHudEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud.tooltip"))
                .build());

        // The text field holds any string; validation happens only in the error supplier below,
        // and an entry showing an error keeps the screen from saving. String.matches must match
        // the whole value, so ffffff and #A0b1C2 pass while #fff, #ffffff00 or an empty field show
        // the error.
        simpleHud.add(entries.startStrField(
                        Component.translatable("text.garvifen.config.simple_hud_text_color"),
                        GarviFenClient.getSimpleHudTextColorHex())
                .setDefaultValue("#ffffff")
                .setSaveConsumer(GarviFenClient::setSimpleHudTextColorHexFromMenu)
                .setErrorSupplier(value -> value.matches("#?[0-9a-fA-F]{6}")
                        ? Optional.empty()
                        : Optional.of(Component.translatable("text.garvifen.config.simple_hud_text_color.error")))
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_text_color.tooltip"))
                .build());

        simpleHud.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_text_background"),
                        GarviFenClient.isSimpleHudTextBackgroundEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudTextBackgroundEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_text_background.tooltip"))
                .build());

        // Scale is stored as a whole percentage from 50 to 200, and its label just adds a percent
        // sign, so 150 reads 150%.
        simpleHud.add(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.simple_hud_text_scale"),
                        GarviFenClient.getSimpleHudTextScale(),
                        50,
                        200)
                .setDefaultValue(100)
                .setSaveConsumer(GarviFenClient::setSimpleHudTextScaleFromMenu)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_text_scale.tooltip"))
                .build());

        // Built the same way as the tab ping selector: the ALIGN constants are both the saved
        // values and the key suffixes for their labels.
        simpleHud.add(entries.startSelector(
                        Component.translatable("text.garvifen.config.simple_hud_alignment"),
                        new String[]{ALIGN_LEFT, ALIGN_RIGHT},
                        GarviFenClient.getSimpleHudAlignment())
                .setDefaultValue(ALIGN_LEFT)
                .setNameProvider(alignment -> Component.translatable("text.garvifen.config.simple_hud_alignment." + alignment))
                .setSaveConsumer(GarviFenClient::setSimpleHudAlignmentFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_alignment.tooltip"))
                .build());

        // Both offsets range from 0 to 500 with a default of 6, and the number is passed as an
        // argument to one shared translated label rather than printed directly.
        simpleHud.add(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.simple_hud_x"),
                        GarviFenClient.getSimpleHudX(),
                        0,
                        500)
                .setDefaultValue(6)
                .setSaveConsumer(GarviFenClient::setSimpleHudXFromMenu)
                .setTextGetter(value -> Component.translatable("text.garvifen.config.simple_hud_offset.value", value))
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_x.tooltip"))
                .build());
        // Uses the same range, default and label key as the X offset, so changing the offset label
        // wording changes both.
        simpleHud.add(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.simple_hud_y"),
                        GarviFenClient.getSimpleHudY(),
                        0,
                        500)
                .setDefaultValue(6)
                .setSaveConsumer(GarviFenClient::setSimpleHudYFromMenu)
                .setTextGetter(value -> Component.translatable("text.garvifen.config.simple_hud_offset.value", value))
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_y.tooltip"))
                .build());
        hud.addEntry(simpleHud.build());

        // Status items shown on the simple HUD, each a plain toggle saved straight to the client.
        SubCategoryBuilder simpleHudStatus = entries.startSubCategory(Component.translatable("text.garvifen.config.subcategory.simple_hud_status"))
                .setExpanded(false);
        simpleHudStatus.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_coordinates"),
                        GarviFenClient.isSimpleHudCoordinatesEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudCoordinatesEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_coordinates.tooltip"))
                .build());
        simpleHudStatus.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_chunk_coordinates"),
                        GarviFenClient.isSimpleHudChunkCoordinatesEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setSimpleHudChunkCoordinatesEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_chunk_coordinates.tooltip"))
                .build());
        simpleHudStatus.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_fps"),
                        GarviFenClient.isSimpleHudFpsEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudFpsEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_fps.tooltip"))
                .build());
        simpleHudStatus.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_ping"),
                        GarviFenClient.isSimpleHudPingEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudPingEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_ping.tooltip"))
                .build());
        simpleHudStatus.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_health"),
                        GarviFenClient.isSimpleHudHealthEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudHealthEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_health.tooltip"))
                .build());
        hud.addEntry(simpleHudStatus.build());

        // Equipment items for the simple HUD; like the status group, every entry here is an
        // independent toggle with its own setter.
        SubCategoryBuilder simpleHudEquipment = entries.startSubCategory(Component.translatable("text.garvifen.config.subcategory.simple_hud_equipment"))
                .setExpanded(false);
        simpleHudEquipment.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_equipment"),
                        GarviFenClient.isSimpleHudEquipmentEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudEquipmentEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_equipment.tooltip"))
                .build());
        simpleHudEquipment.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_armor"),
                        GarviFenClient.isSimpleHudArmorEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudArmorEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_armor.tooltip"))
                .build());
        simpleHudEquipment.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_held_items"),
                        GarviFenClient.isSimpleHudHeldItemsEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudHeldItemsEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_held_items.tooltip"))
                .build());
        simpleHudEquipment.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_offhand"),
                        GarviFenClient.isSimpleHudOffhandEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setSimpleHudOffhandEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_offhand.tooltip"))
                .build());
        simpleHudEquipment.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_durability"),
                        GarviFenClient.isSimpleHudDurabilityEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudDurabilityEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_durability.tooltip"))
                .build());
        simpleHudEquipment.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_block_count"),
                        GarviFenClient.isSimpleHudBlockCountEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudBlockCountEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_block_count.tooltip"))
                .build());
        simpleHudEquipment.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.simple_hud_non_tools_armor"),
                        GarviFenClient.isSimpleHudShowNonToolsArmor())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setSimpleHudShowNonToolsArmorFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.simple_hud_non_tools_armor.tooltip"))
                .build());
        hud.addEntry(simpleHudEquipment.build());

        // A subcategory with a single toggle, kept separate from the logging options that sit in
        // the performance tab.
        SubCategoryBuilder performanceHud = entries.startSubCategory(Component.translatable("text.garvifen.config.subcategory.performance_overlay"))
                .setExpanded(false);
        performanceHud.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.frametime_graph"),
                        GarviFenClient.isFrameTimeGraphEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setFrameTimeGraphEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.frametime_graph.tooltip"))
                .build());
        hud.addEntry(performanceHud.build());

        // Added to controls after the entity hider, which fixes its place in that tab.
        controls.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.keep_crouch"),
                        GarviFenClient.isKeepCrouchEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setKeepCrouchEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.keep_crouch.tooltip"))
                .build());

        // The camera and visuals tab lists, in order: freelook, scroll zoom, basic zoom, zoom
        // scrolling, shield height, nametag, time override, time preset, time ticks and clear
        // weather.
        cameraVisuals.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.perspective_freelook"),
                        GarviFenClient.isPerspectiveFreelookEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setPerspectiveFreelookEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.perspective_freelook.tooltip"))
                .build());
        cameraVisuals.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.perspective_freelook_scroll_zoom"),
                        GarviFenClient.isPerspectiveFreelookScrollZoomEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setPerspectiveFreelookScrollZoomEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.perspective_freelook_scroll_zoom.tooltip"))
                .build());

        // Basic zoom settings; the numeric values are stored as integers and only formatted for
        // display by the helper methods below.
        SubCategoryBuilder zoomBasic = entries.startSubCategory(Component.translatable("text.garvifen.config.subcategory.zoom_basic"))
                .setExpanded(false);
        zoomBasic.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.zoom_enabled"),
                        GarviFenClient.isZoomEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setZoomEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.zoom_enabled.tooltip"))
                .build());
        // The zoom factor is stored as a percent from 100 to 5000 and displayed through
        // formatMultiplier, so the default 400 reads 4x and 1234 reads 12.3x.
        zoomBasic.add(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.zoom_initial"),
                        GarviFenClient.getZoomFactorPercent(),
                        100,
                        5000)
                .setDefaultValue(400)
                .setSaveConsumer(GarviFenClient::setZoomFactorPercentFromMenu)
                .setTextGetter(value -> Component.literal(formatMultiplier(value)))
                .setTooltip(Component.translatable("text.garvifen.config.zoom_initial.tooltip"))
                .build());
        // Times are stored in milliseconds from 0 to 3000 and shown through formatSeconds, so the
        // default 300 reads 0.3 secs and 0 reads 0.0 secs.
        zoomBasic.add(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.zoom_in_time"),
                        GarviFenClient.getZoomInTimeMs(),
                        0,
                        3000)
                .setDefaultValue(300)
                .setSaveConsumer(GarviFenClient::setZoomInTimeMsFromMenu)
                .setTextGetter(value -> Component.literal(formatSeconds(value)))
                .setTooltip(Component.translatable("text.garvifen.config.zoom_in_time.tooltip"))
                .build());
        zoomBasic.add(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.zoom_out_time"),
                        GarviFenClient.getZoomOutTimeMs(),
                        0,
                        3000)
                .setDefaultValue(300)
                .setSaveConsumer(GarviFenClient::setZoomOutTimeMsFromMenu)
                .setTextGetter(value -> Component.literal(formatSeconds(value)))
                .setTooltip(Component.translatable("text.garvifen.config.zoom_out_time.tooltip"))
                .build());
        // Plain toggles follow the timing sliders; they take their initial state from the client
        // just like the sliders do.
        zoomBasic.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.zoom_smooth_transition"),
                        GarviFenClient.isZoomSmoothTransitionEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setZoomSmoothTransitionEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.zoom_smooth_transition.tooltip"))
                .build());
        zoomBasic.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.zoom_cinematic_camera"),
                        GarviFenClient.isZoomCinematicCameraEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setZoomCinematicCameraEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.zoom_cinematic_camera.tooltip"))
                .build());
        zoomBasic.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.zoom_affect_hand_fov"),
                        GarviFenClient.isZoomAffectHandFovEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setZoomAffectHandFovEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.zoom_affect_hand_fov.tooltip"))
                .build());
        cameraVisuals.addEntry(zoomBasic.build());

        // Settings for stepping the zoom with the scroll wheel, nested as their own collapsed
        // subcategory after basic zoom.
        SubCategoryBuilder zoomScrolling = entries.startSubCategory(Component.translatable("text.garvifen.config.subcategory.zoom_scrolling"))
                .setExpanded(false);
        zoomScrolling.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.zoom_scroll_enabled"),
                        GarviFenClient.isZoomScrollEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setZoomScrollEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.zoom_scroll_enabled.tooltip"))
                .build());
        zoomScrolling.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.zoom_scroll_smooth_transition"),
                        GarviFenClient.isZoomScrollSmoothTransitionEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setZoomScrollSmoothTransitionEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.zoom_scroll_smooth_transition.tooltip"))
                .build());
        // Smoothness is a 0 to 100 percentage shown with a percent sign, default 70.
        zoomScrolling.add(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.zoom_scroll_smoothness"),
                        GarviFenClient.getZoomScrollSmoothnessPercent(),
                        0,
                        100)
                .setDefaultValue(70)
                .setSaveConsumer(GarviFenClient::setZoomScrollSmoothnessPercentFromMenu)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("text.garvifen.config.zoom_scroll_smoothness.tooltip"))
                .build());
        // The step count slider runs from 1 to 50 and is shown as a plain integer, default 10.
        zoomScrolling.add(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.zoom_scroll_step_count"),
                        GarviFenClient.getZoomScrollStepCount(),
                        1,
                        50)
                .setDefaultValue(10)
                .setSaveConsumer(GarviFenClient::setZoomScrollStepCountFromMenu)
                .setTextGetter(value -> Component.literal(Integer.toString(value)))
                .setTooltip(Component.translatable("text.garvifen.config.zoom_scroll_step_count.tooltip"))
                .build());
        // Per-step zoom is a percent from 100 to 1000 shown as a multiplier, so the default 150
        // reads 1.5x and 1000 reads 10x.
        zoomScrolling.add(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.zoom_per_step"),
                        GarviFenClient.getZoomPerStepPercent(),
                        100,
                        1000)
                .setDefaultValue(150)
                .setSaveConsumer(GarviFenClient::setZoomPerStepPercentFromMenu)
                .setTextGetter(value -> Component.literal(formatMultiplier(value)))
                .setTooltip(Component.translatable("text.garvifen.config.zoom_per_step.tooltip"))
                .build());
        zoomScrolling.add(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.zoom_remember_steps"),
                        GarviFenClient.isZoomRememberScrollStepsEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setZoomRememberScrollStepsEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.zoom_remember_steps.tooltip"))
                .build());
        cameraVisuals.addEntry(zoomScrolling.build());

        // Added to controls after keep crouch and before fly speed.
        controls.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.play_screen_folders"),
                        GarviFenClient.arePlayScreenFoldersEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setPlayScreenFoldersEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.play_screen_folders.tooltip"))
                .build());

        // The two mod menu icon toggles follow the experimental toggle in the settings tab.
        settings.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.title_screen_mod_menu_icon"),
                        GarviFenClient.isTitleScreenModMenuIconEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setTitleScreenModMenuIconEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.title_screen_mod_menu_icon.tooltip"))
                .build());
        settings.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.pause_screen_mod_menu_icon"),
                        GarviFenClient.isPauseScreenModMenuIconEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(GarviFenClient::setPauseScreenModMenuIconEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.pause_screen_mod_menu_icon.tooltip"))
                .build());

        // Stored as integer steps from -100 to 100, where 0 shows a translated vanilla label and
        // any other step is divided by 100. For example, -25 reads -0.25 Y and 100 reads 1.00 Y;
        // Locale.ROOT keeps a dot as the decimal mark in every language.
        cameraVisuals.addEntry(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.shield_hold_height"),
                        GarviFenClient.getShieldHoldHeightOffsetSteps(),
                        -100,
                        100)
                .setDefaultValue(0)
                .setSaveConsumer(GarviFenClient::setShieldHoldHeightOffsetStepsFromMenu)
                .setTextGetter(value -> value == 0
                        ? Component.translatable("text.garvifen.config.shield_hold_height.value.vanilla")
                        : Component.literal(String.format(Locale.ROOT, "%.2f Y", value / 100.0f)))
                .setTooltip(Component.translatable("text.garvifen.config.shield_hold_height.tooltip"))
                .build());

        cameraVisuals.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.perspective_nametag"),
                        GarviFenClient.isPerspectiveNametagEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setPerspectiveNametagEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.perspective_nametag.tooltip"))
                .build());

        // The performance tab holds only top-level entries: the frame time log, mouse diagnostics,
        // the PC specs action and the stutter threshold.
        performance.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.frametime_log"),
                        GarviFenClient.isFrameTimeLogEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setFrameTimeLogEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.frametime_log.tooltip"))
                .build());
        performance.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.mouse_diagnostics"),
                        GarviFenClient.isMouseDiagnosticsEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setMouseDiagnosticsEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.mouse_diagnostics.tooltip"))
                .build());
        // One-shot action: always starts off, logs the specs when saved while switched on
        performance.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.pc_specs"),
                        false)
                .setDefaultValue(false)
                .setSaveConsumer(enabled -> {
                    // The value is not stored anywhere, so after a save the client keeps no record
                    // of it and the screen builds it switched off again next time.
                    if (enabled) {
                        GarviFenClient.logPcSpecsFromMenu();
                    }
                })
                .setTooltip(Component.translatable("text.garvifen.config.pc_specs.tooltip"))
                .build());
        // Both the min and max bounds and the error supplier limit the threshold to 1 through 1000
        // milliseconds, and the error supplier adds a translated message. Values such as 0 or 1001
        // show the error.
        performance.addEntry(entries.startIntField(
                        Component.translatable("text.garvifen.config.frametime_threshold"),
                        GarviFenClient.getFrameStutterThresholdMs())
                .setDefaultValue(25)
                .setMin(1)
                .setMax(1000)
                .setSaveConsumer(GarviFenClient::setFrameStutterThresholdMsFromMenu)
                .setErrorSupplier(value -> value >= 1 && value <= 1000
                        ? Optional.empty()
                        : Optional.of(Component.translatable("text.garvifen.config.frametime_threshold.error")))
                .setTooltip(Component.translatable("text.garvifen.config.frametime_threshold.tooltip"))
                .build());

        // Uses the same 1 to 1000 bounds and error pattern as the stutter threshold, with a
        // default multiplier of 1.
        controls.addEntry(entries.startIntField(
                        Component.translatable("text.garvifen.config.flyspeed"),
                        GarviFenClient.getFlySpeedMultiplier())
                .setDefaultValue(1)
                .setMin(1)
                .setMax(1000)
                .setSaveConsumer(GarviFenClient::setFlySpeedMultiplierFromMenu)
                .setErrorSupplier(value -> value >= 1 && value <= 1000
                        ? Optional.empty()
                        : Optional.of(Component.translatable("text.garvifen.config.flyspeed.error")))
                .setTooltip(Component.translatable("text.garvifen.config.flyspeed.tooltip"))
                .build());

        // The enable switch saves directly, unlike the preset and tick entries that follow.
        cameraVisuals.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.time_override"),
                        GarviFenClient.isTimeOverrideEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setTimeOverrideEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.time_override.tooltip"))
                .build());

        // Each preset is both the stored value and the suffix of its label key. The save consumer
        // only writes the holder, so the choice reaches the client through the saving runnable
        // together with the ticks.
        cameraVisuals.addEntry(entries.startSelector(
                        Component.translatable("text.garvifen.config.time_preset"),
                        new String[]{"custom", "sunrise", "day", "noon", "afternoon", "sunset", "evening", "night", "midnight", "dawn"},
                        GarviFenClient.getTimePreset())
                .setDefaultValue("day")
                .setNameProvider(preset -> Component.translatable("text.garvifen.config.time_preset." + preset))
                .setSaveConsumer(preset -> selectedTimePreset[0] = preset)
                .setTooltip(Component.translatable("text.garvifen.config.time_preset.tooltip"))
                .build());

        // The slider covers one 24000-tick Minecraft day, 0 through 23999, and, like the preset,
        // it only writes its holder. The value is shown through a translated label that takes the
        // tick count as an argument.
        cameraVisuals.addEntry(entries.startIntSlider(
                        Component.translatable("text.garvifen.config.time_override_ticks"),
                        GarviFenClient.getTimeOverrideTicks(),
                        0,
                        23999)
                .setDefaultValue(1000)
                .setSaveConsumer(value -> selectedTimeTicks[0] = value)
                .setTextGetter(value -> Component.translatable("text.garvifen.config.time_override_ticks.value", value))
                .setTooltip(Component.translatable("text.garvifen.config.time_override_ticks.tooltip"))
                .build());

        // The last camera and visuals entry, so it sits below the time settings.
        cameraVisuals.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.garvifen.config.clear_weather"),
                        GarviFenClient.isClearWeatherEnabled())
                .setDefaultValue(false)
                .setSaveConsumer(GarviFenClient::setClearWeatherEnabledFromMenu)
                .setTooltip(Component.translatable("text.garvifen.config.clear_weather.tooltip"))
                .build());

        // Checked against the value already in the client when the screen is built, so enabling
        // experimental features and saving makes this block appear only the next time create is
        // called.
        if (GarviFenClient.areExperimentalFeaturesEnabled()) {
            SubCategoryBuilder voiceChat = entries.startSubCategory(Component.translatable("text.garvifen.config.category.voice_chat"))
                    .setExpanded(false);
            voiceChat.add(entries.startBooleanToggle(
                            Component.translatable("text.garvifen.config.voice_processing"),
                            GarviFenClient.isVoiceProcessingEnabled())
                    .setDefaultValue(true)
                    .setSaveConsumer(GarviFenClient::setVoiceProcessingEnabledFromMenu)
                    .setTooltip(Component.translatable("text.garvifen.config.voice_processing.tooltip"))
                    .build());
            voiceChat.add(new GarviFenVoiceStatusEntry());
            voiceChat.add(entries.startSelector(
                            Component.translatable("text.garvifen.config.voice_echo_mode"),
                            new String[]{"AUTOMATIC", "AGGRESSIVE", "OFF"},
                            GarviFenClient.getVoiceEchoMode())
                    .setDefaultValue("AUTOMATIC")
                    .setNameProvider(mode -> Component.translatable("text.garvifen.config.voice_echo_mode." + mode.toLowerCase(Locale.ROOT)))
                    .setSaveConsumer(GarviFenClient::setVoiceEchoModeFromMenu)
                    .setTooltip(Component.translatable("text.garvifen.config.voice_echo_mode.tooltip"))
                    .build());
            // Uses the same upper-case values and Locale.ROOT lowering as the echo mode selector,
            // so BALANCED looks up the key ending in voice_echo_strength.balanced.
            voiceChat.add(entries.startSelector(
                            Component.translatable("text.garvifen.config.voice_echo_strength"),
                            new String[]{"LOW", "BALANCED", "STRONG"},
                            GarviFenClient.getVoiceEchoStrengthPreset())
                    .setDefaultValue("BALANCED")
                    .setNameProvider(preset -> Component.translatable("text.garvifen.config.voice_echo_strength." + preset.toLowerCase(Locale.ROOT)))
                    .setSaveConsumer(GarviFenClient::setVoiceEchoStrengthPresetFromMenu)
                    .setTooltip(Component.translatable("text.garvifen.config.voice_echo_strength.tooltip"))
                    .build());
            voiceChat.add(entries.startBooleanToggle(
                            Component.translatable("text.garvifen.config.voice_incoming_echo"),
                            GarviFenClient.isVoiceIncomingEchoEnabled())
                    .setDefaultValue(true)
                    .setSaveConsumer(GarviFenClient::setVoiceIncomingEchoEnabledFromMenu)
                    .setTooltip(Component.translatable("text.garvifen.config.voice_incoming_echo.tooltip"))
                    .build());
            voiceChat.add(entries.startBooleanToggle(
                            Component.translatable("text.garvifen.config.voice_outgoing_echo"),
                            GarviFenClient.isVoiceOutgoingEchoEnabled())
                    .setDefaultValue(true)
                    .setSaveConsumer(GarviFenClient::setVoiceOutgoingEchoEnabledFromMenu)
                    .setTooltip(Component.translatable("text.garvifen.config.voice_outgoing_echo.tooltip"))
                    .build());
            // Advanced voice options are built as a second collapsed subcategory and nested inside
            // the voice chat one.
            SubCategoryBuilder voiceAdvanced = entries.startSubCategory(Component.translatable("text.garvifen.config.subcategory.voice_advanced"))
                    .setExpanded(false);
            voiceAdvanced.add(entries.startBooleanToggle(
                            Component.translatable("text.garvifen.config.voice_diagnostics"),
                            GarviFenClient.isVoiceDiagnosticsEnabled())
                    .setDefaultValue(false)
                    .setSaveConsumer(GarviFenClient::setVoiceDiagnosticsEnabledFromMenu)
                    .setTooltip(Component.translatable("text.garvifen.config.voice_diagnostics.tooltip"))
                    .build());
            // The metrics entry is included only when diagnostics are already on at build time, so
            // switching diagnostics on takes effect in the screen only after it is opened again.
            if (GarviFenClient.isVoiceDiagnosticsEnabled()) {
                voiceAdvanced.add(new GarviFenVoiceMetricsEntry());
            }
            voiceAdvanced.add(entries.startBooleanToggle(
                            Component.translatable("text.garvifen.config.voice_broadcast_helper"),
                            GarviFenClient.isVoiceBroadcastHelperEnabled())
                    .setDefaultValue(false)
                    .setSaveConsumer(GarviFenClient::setVoiceBroadcastHelperEnabledFromMenu)
                    .setTooltip(Component.translatable("text.garvifen.config.voice_broadcast_helper.tooltip"))
                    .build());
            voiceAdvanced.add(entries.startBooleanToggle(
                            Component.translatable("text.garvifen.config.voice_broadcast_safety"),
                            GarviFenClient.isVoiceBroadcastSafetyEnabled())
                    .setDefaultValue(true)
                    .setSaveConsumer(GarviFenClient::setVoiceBroadcastSafetyEnabledFromMenu)
                    .setTooltip(Component.translatable("text.garvifen.config.voice_broadcast_safety.tooltip"))
                    .build());
            // Nested only after all advanced entries are added, since later adds to voiceAdvanced
            // would not reach the built entry.
            voiceChat.add(voiceAdvanced.build());
            // Lands at the end of the settings tab because it is the last entry added there.
            settings.addEntry(voiceChat.build());
        }

        // Every entry has to be added to a category before this call builds the screen.
        return builder.build();
    }

    /**
     * Turns a stored percentage into a multiplier label for the zoom sliders, dropping the decimal
     * part when the value is whole.
     */
    private static String formatMultiplier(int percent) {
        // Dividing by a double keeps fractions, so 150 gives 1.5 rather than the 1 that integer
        // division would give.
        double multiplier = percent / 100.0d;
        // Math.rint returns the nearest whole value, so equality holds only when the multiplier
        // has no fraction, as with 200 giving 2.0.
        if (multiplier == Math.rint(multiplier)) {
            return Integer.toString((int) multiplier) + "x";
        }
        // Fractions are shown to one decimal place with Locale.ROOT so the separator is always a
        // dot, for example 250 gives 2.5x.
        return String.format(Locale.ROOT, "%.1fx", multiplier);
    }

    /**
     * Chooses the tooltip for a profile option by matching its name against four built-in names,
     * ignoring case.
     */
    private static Component profileTooltip(String profileName) {
        String key = "custom";
        // Any name not matched below, including a null name, since equalsIgnoreCase returns false
        // for null, keeps the custom key. For example gameplay picks the gameplay tooltip and My
        // Build falls back to custom.
        if ("Default".equalsIgnoreCase(profileName)) key = "default";
        else if ("Gameplay".equalsIgnoreCase(profileName)) key = "gameplay";
        else if ("Recording".equalsIgnoreCase(profileName)) key = "recording";
        else if ("Vanilla".equalsIgnoreCase(profileName)) key = "vanilla";
        // Only five keys can be produced here: default, gameplay, recording, vanilla and custom.
        return Component.translatable("text.garvifen.config.profile." + key + ".tooltip");
    }

    /**
     * Formats a millisecond slider value as seconds for the zoom timing labels.
     */
    private static String formatSeconds(int milliseconds) {
        // Dividing by 1000.0 keeps fractions and %.1f keeps one decimal under Locale.ROOT, so 1500
        // gives 1.5 secs and 3000 gives 3.0 secs.
        return String.format(Locale.ROOT, "%.1f secs", milliseconds / 1000.0d);
    }
}
