// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigEntryBuilder: starts the entry builders.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.SelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextFieldBuilder;
import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
	public BooleanToggleBuilder startBooleanToggle(Component fieldName, boolean value) {
		return new BooleanToggleBuilder(fieldName, value);
	}

	public <T> SelectorBuilder<T> startSelector(Component fieldName, T[] options, T value) {
		return new SelectorBuilder<>(fieldName, options, value);
	}

	public TextFieldBuilder startStrField(Component fieldName, String value) {
		return new TextFieldBuilder(fieldName, value);
	}

	public IntFieldBuilder startIntField(Component fieldName, int value) {
		return new IntFieldBuilder(fieldName, value);
	}

	public IntSliderBuilder startIntSlider(Component fieldName, int value, int min, int max) {
		return new IntSliderBuilder(fieldName, value, min, max);
	}

	public SubCategoryBuilder startSubCategory(Component fieldName) {
		return new SubCategoryBuilder(fieldName);
	}
}
