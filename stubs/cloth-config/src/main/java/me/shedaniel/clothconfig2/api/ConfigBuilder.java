// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigBuilder: collects the tabs and builds the screen.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ConfigBuilder {
	private final List<ConfigCategory> categories = new ArrayList<>();
	private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();
	private Screen parent;
	private Component title = Component.literal("Config");
	private Runnable savingRunnable;

	public static ConfigBuilder create() {
		return new ConfigBuilder();
	}

	public ConfigBuilder setParentScreen(Screen parent) {
		this.parent = parent;
		return this;
	}

	public ConfigBuilder setTitle(Component title) {
		this.title = title;
		return this;
	}

	public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
		this.savingRunnable = savingRunnable;
		return this;
	}

	public ConfigEntryBuilder entryBuilder() {
		return this.entryBuilder;
	}

	/** Tabs keep the order they were first asked for in. */
	public ConfigCategory getOrCreateCategory(Component name) {
		for (ConfigCategory category : this.categories) {
			if (category.getCategoryKey().getString().equals(name.getString())) {
				return category;
			}
		}
		ConfigCategory category = new ConfigCategory(name);
		this.categories.add(category);
		return category;
	}

	public Screen build() {
		// An empty tab list is passed on here, unlike Cloth Config, whose build throws when no
		// category was created.
		return new ClothConfigScreen(this.parent, this.title, this.categories, this.savingRunnable);
	}
}
