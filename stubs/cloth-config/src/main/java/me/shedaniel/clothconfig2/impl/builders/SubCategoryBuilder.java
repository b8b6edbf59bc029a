// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder: a collapsible group.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryBuilder {
	private final Component fieldName;
	private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
	private boolean expanded;

	public SubCategoryBuilder(Component fieldName) {
		this.fieldName = fieldName;
	}

	public SubCategoryBuilder setExpanded(boolean expanded) {
		this.expanded = expanded;
		return this;
	}

	public boolean add(AbstractConfigListEntry<?> entry) {
		return this.entries.add(entry);
	}

	public SubCategoryListEntry build() {
		return new SubCategoryListEntry(this.fieldName, this.entries, this.expanded);
	}
}
