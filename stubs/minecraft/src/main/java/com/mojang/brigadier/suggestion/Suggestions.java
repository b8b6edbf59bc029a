// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions: the completions offered for a partial input.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
	private final List<String> list;

	public Suggestions(List<String> list) {
		this.list = List.copyOf(list);
	}

	public List<String> getList() {
		return this.list;
	}
}
