// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder: a number between bounds.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.ValueEntry;
import net.minecraft.network.chat.Component;

import java.util.function.Function;

public class IntSliderBuilder extends FieldBuilder<Integer, IntSliderBuilder> {
	private final int min;
	private final int max;
	private Function<Integer, Component> textGetter = value -> Component.literal("Value: " + value);

	public IntSliderBuilder(Component fieldName, int value, int min, int max) {
		super(fieldName, value);
		this.min = min;
		this.max = max;
	}

	public IntSliderBuilder setTextGetter(Function<Integer, Component> textGetter) {
		this.textGetter = textGetter;
		return this;
	}

	@Override
	public ValueEntry<Integer> build() {
		return new ValueEntry<>(ValueEntry.Kind.SLIDER, this.fieldName, Math.max(this.min, Math.min(this.max, this.value)), this.saveConsumer, this.errorSupplier,
				this.tooltipSupplier, this.textGetter, null, this.min, this.max);
	}
}
