// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.AbstractConfigListEntry: one row of a config screen with
// its label, its current value and what saving does with it.
package me.shedaniel.clothconfig2.api;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import java.util.List;
import java.util.Optional;

public abstract class AbstractConfigListEntry<T> extends AbstractWidget {
	private final Component fieldName;

	protected AbstractConfigListEntry(Component fieldName) {
		super(0, 0, 300, 20, fieldName);
		this.fieldName = fieldName;
	}

	public abstract T getValue();

	/** The text shown for the value. */
	public abstract Component getValueText();

	/** Hands the value to its save consumer. */
	public void save() {
	}

	public Optional<Component> getError() {
		return Optional.empty();
	}

	public Optional<Component[]> getTooltipLines() {
		return Optional.empty();
	}

	/** The rows this entry shows: itself, or a sub-category with its open children. */
	public List<AbstractConfigListEntry<?>> getShownEntries() {
		return List.of(this);
	}

	/** Every entry under this one that saves, shown or not. */
	public List<AbstractConfigListEntry<?>> getSavedEntries() {
		return List.of(this);
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		Minecraft minecraft = Minecraft.getInstance();
		graphics.text(minecraft.font, this.fieldName.getString() + ": " + getValueText().getString(), getX(), getY() + 6, getError().isPresent() ? 0xFFFF5555 : 0xFFFFFFFF);
		getError().ifPresent(error -> graphics.text(minecraft.font, "  error: " + error.getString(), getX(), getY() + 15, 0xFFFF5555));
		getTooltipLines().ifPresent(lines -> {
			for (Component line : lines) {
				graphics.text(minecraft.font, "  tooltip: " + line.getString(), getX(), getY() + 15, 0xFFA0A0A0);
			}
		});
	}
}
