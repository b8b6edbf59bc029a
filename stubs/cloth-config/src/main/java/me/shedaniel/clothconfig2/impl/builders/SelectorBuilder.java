// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.SelectorBuilder: cycles through the given values.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.ValueEntry;
import net.minecraft.network.chat.Component;

import java.util.function.Function;

public class SelectorBuilder<T> extends FieldBuilder<T, SelectorBuilder<T>> {
	private final T[] options;
	private Function<T, Component> nameProvider = value -> Component.literal(String.valueOf(value));

	public SelectorBuilder(Component fieldName, T[] options, T value) {
		super(fieldName, value);
		this.options = options;
	}

	public SelectorBuilder<T> setNameProvider(Function<T, Component> nameProvider) {
		this.nameProvider = nameProvider;
		return this;
	}

	@Override
	public ValueEntry<T> build() {
		return new ValueEntry<>(ValueEntry.Kind.SELECTOR, this.fieldName, this.value, this.saveConsumer, this.errorSupplier, this.tooltipSupplier,
				this.nameProvider, this.options, 0, 0);
	}
}
