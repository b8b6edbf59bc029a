// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigCategory: one tab of entries.
package me.shedaniel.clothconfig2.api;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ConfigCategory {
	private final Component name;
	private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

	ConfigCategory(Component name) {
		this.name = name;
	}

	public Component getCategoryKey() {
		return this.name;
	}

	public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
		this.entries.add(entry);
		return this;
	}

	public List<AbstractConfigListEntry<?>> getEntries() {
		return this.entries;
	}
}
