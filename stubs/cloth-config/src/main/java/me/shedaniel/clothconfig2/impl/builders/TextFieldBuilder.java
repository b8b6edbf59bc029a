// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.TextFieldBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.ValueEntry;
import net.minecraft.network.chat.Component;

public class TextFieldBuilder extends FieldBuilder<String, TextFieldBuilder> {
	public TextFieldBuilder(Component fieldName, String value) {
		super(fieldName, value);
	}

	@Override
	public ValueEntry<String> build() {
		return new ValueEntry<>(ValueEntry.Kind.TEXT, this.fieldName, this.value, this.saveConsumer, this.errorSupplier, this.tooltipSupplier, null, null, 0, 0);
	}
}
