// Stand-in for Brigadier's com.mojang.brigadier.tree.CommandNode: a literal or an argument with its children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandNode<S> {
	private final String name;
	private final ArgumentType<?> type;
	private final SuggestionProvider<S> suggestions;
	private final Command<S> command;
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

	public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions, Command<S> command) {
		this.name = name;
		this.type = type;
		this.suggestions = suggestions;
		this.command = command;
	}

	public String getName() {
		return this.name;
	}

	/** Null for a literal. */
	public ArgumentType<?> getType() {
		return this.type;
	}

	public SuggestionProvider<S> getCustomSuggestions() {
		return this.suggestions;
	}

	public Command<S> getCommand() {
		return this.command;
	}

	public Collection<CommandNode<S>> getChildren() {
		return this.children.values();
	}

	/** A node registered again under the same name merges its children into the first. */
	public void addChild(CommandNode<S> node) {
		CommandNode<S> existing = this.children.get(node.name);
		if (existing == null) {
			this.children.put(node.name, node);
			return;
		}
		// Brigadier sets a new command on the existing node in place; here a fresh node with the
		// newcomer's type and suggestions replaces it instead.
		CommandNode<S> merged = node.command != null ? new CommandNode<>(node.name, node.type, node.suggestions, node.command) : existing;
		if (merged != existing) {
			existing.children.values().forEach(merged::addChild);
			this.children.put(node.name, merged);
		}
		node.children.values().forEach(merged::addChild);
	}
}
