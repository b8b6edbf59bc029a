// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder: a typed number with bounds.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.ValueEntry;
import net.minecraft.network.chat.Component;

public class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
	private int min = Integer.MIN_VALUE;
	private int max = Integer.MAX_VALUE;

	public IntFieldBuilder(Component fieldName, int value) {
		super(fieldName, value);
	}

	public IntFieldBuilder setMin(int min) {
		this.min = min;
		return this;
	}

	public IntFieldBuilder setMax(int max) {
		this.max = max;
		return this;
	}

	@Override
	public ValueEntry<Integer> build() {
		return new ValueEntry<>(ValueEntry.Kind.INTEGER, this.fieldName, this.value, this.saveConsumer, this.errorSupplier, this.tooltipSupplier, null, null, this.min, this.max);
	}
}
