// Stand-in for Mod Menu's mod list: a user picks a mod and opens its settings, which calls that mod's "modmenu"
// entrypoint factory with the open screen as parent.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.loader.api.EntrypointContainer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
	private ModMenu() {
	}

	/** Returns false when the mod offers no settings screen. */
	public static boolean openConfigScreen(String modId) {
		Minecraft minecraft = Minecraft.getInstance();
		for (EntrypointContainer<ModMenuApi> container : FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class)) {
			if (container.getProvider().getMetadata().getId().equals(modId)) {
				Screen screen = container.getEntrypoint().getModConfigScreenFactory().create(minecraft.gui.screen());
				if (screen != null) {
					minecraft.gui.setScreen(screen);
					return true;
				}
			}
		}
		return false;
	}
}
