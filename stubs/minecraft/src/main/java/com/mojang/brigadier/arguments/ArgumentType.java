// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
	T parse(StringReader reader) throws CommandSyntaxException;

	/** Bounds-checks a number the way Brigadier words it. */
	static <N extends Comparable<N>> N checkBounds(StringReader reader, int start, N value, N min, N max, String kind) throws CommandSyntaxException {
		// Brigadier's ArgumentType has no such helper; its bounded types check ranges inside
		// parse.
		if (value.compareTo(min) < 0) {
			reader.setCursor(start);
			throw new CommandSyntaxException(kind + " must not be less than " + min + ", found " + value, reader.getString(), start);
		}
		if (value.compareTo(max) > 0) {
			reader.setCursor(start);
			throw new CommandSyntaxException(kind + " must not be more than " + max + ", found " + value, reader.getString(), start);
		}
		return value;
	}
}
