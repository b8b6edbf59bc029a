// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry: a click opens or closes it.
package me.shedaniel.clothconfig2.gui.entries;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryListEntry extends AbstractConfigListEntry<Void> {
	private final List<AbstractConfigListEntry<?>> entries;
	private boolean expanded;

	public SubCategoryListEntry(Component fieldName, List<AbstractConfigListEntry<?>> entries, boolean expanded) {
		super(fieldName);
		this.entries = List.copyOf(entries);
		this.expanded = expanded;
	}

	@Override
	public Void getValue() {
		// In this stub the value is always null; Cloth Config's sub-category entry returns its
		// list of child entries as its value.
		return null;
	}

	@Override
	public Component getValueText() {
		return Component.literal(this.expanded ? "[-]" : "[+] " + this.entries.size() + " entries");
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		this.expanded = !this.expanded;
		return true;
	}

	@Override
	public List<AbstractConfigListEntry<?>> getShownEntries() {
		List<AbstractConfigListEntry<?>> shown = new ArrayList<>(List.of(this));
		if (this.expanded) {
			this.entries.forEach(entry -> shown.addAll(entry.getShownEntries()));
		}
		return shown;
	}

	@Override
	public List<AbstractConfigListEntry<?>> getSavedEntries() {
		List<AbstractConfigListEntry<?>> saved = new ArrayList<>();
		this.entries.forEach(entry -> saved.addAll(entry.getSavedEntries()));
		return saved;
	}
}
