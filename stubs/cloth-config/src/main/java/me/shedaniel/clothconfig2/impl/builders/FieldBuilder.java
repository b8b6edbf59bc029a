// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.FieldBuilder: what every entry builder sets.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.ValueEntry;
import net.minecraft.network.chat.Component;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
	protected final Component fieldName;
	protected final T value;
	protected Consumer<T> saveConsumer;
	protected Function<T, Optional<Component>> errorSupplier;
	protected Function<T, Optional<Component[]>> tooltipSupplier;

	protected FieldBuilder(Component fieldName, T value) {
		this.fieldName = fieldName;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	private SELF self() {
		return (SELF) this;
	}

	/** Cloth Config's reset-to-default button is not part of this stand-in. */
	public SELF setDefaultValue(T defaultValue) {
		return self();
	}

	public SELF setSaveConsumer(Consumer<T> saveConsumer) {
		this.saveConsumer = saveConsumer;
		return self();
	}

	public SELF setErrorSupplier(Function<T, Optional<Component>> errorSupplier) {
		this.errorSupplier = errorSupplier;
		return self();
	}

	public SELF setTooltip(Component... tooltip) {
		this.tooltipSupplier = value -> Optional.of(tooltip);
		return self();
	}

	public SELF setTooltipSupplier(Function<T, Optional<Component[]>> tooltipSupplier) {
		this.tooltipSupplier = tooltipSupplier;
		return self();
	}

	public abstract ValueEntry<T> build();
}
