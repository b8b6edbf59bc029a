// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.ValueEntry;
import net.minecraft.network.chat.Component;

public class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanToggleBuilder> {
	public BooleanToggleBuilder(Component fieldName, boolean value) {
		super(fieldName, value);
	}

	@Override
	public ValueEntry<Boolean> build() {
		// Shows plain Yes or No; Cloth Config colours them green and red.
		return new ValueEntry<>(ValueEntry.Kind.TOGGLE, this.fieldName, this.value, this.saveConsumer, this.errorSupplier, this.tooltipSupplier,
				value -> Component.literal(value ? "Yes" : "No"), null, 0, 0);
	}
}
