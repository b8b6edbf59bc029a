/*
 * Gives Mod Menu a config screen factory that delegates to GarviFenScreens, which builds the Cloth
 * Config screen or the vanilla fallback.
 */
package dev.garvifen;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class GarviFenModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return GarviFenScreens::createConfigScreen;
    }
}
