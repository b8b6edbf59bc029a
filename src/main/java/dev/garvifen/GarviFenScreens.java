package dev.garvifen;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;

public final class GarviFenScreens {
    private GarviFenScreens() {
    }

    /**
     * Uses the Cloth Config screen only when that mod is loaded; a linkage or runtime error while
     * building it falls through to the vanilla screen.
     */
    public static Screen createConfigScreen(Screen parent) {
        if (FabricLoader.getInstance().isModLoaded("cloth-config")) {
            try {
                return GarviFenConfigScreen.create(parent);
            } catch (LinkageError | RuntimeException ignored) {
                // If the Cloth Config screen cannot be built, use the vanilla fallback settings UI.
            }
        }
        return new GarviFenVanillaConfigScreen(parent);
    }
}
