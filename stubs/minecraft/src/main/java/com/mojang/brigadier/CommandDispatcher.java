// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: registers command trees, parses and runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, null, null);

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		this.root.addChild(node);
		return node;
	}

	/** Runs the command line (without its slash) and returns the command's result. */
	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new HashMap<>();
		CommandSyntaxException[] error = new CommandSyntaxException[1];
		// Unlike Brigadier, which weighs every fitting parse and keeps the best, this runs the
		// first branch that ends on a command, searching depth-first in registration order.
		Command<S> command = parse(this.root, reader, arguments, error);
		if (command == null) {
			if (error[0] != null) {
				throw error[0];
			}
			throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
		}
		return command.run(new CommandContext<>(source, input, arguments));
	}

	private Command<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, CommandSyntaxException[] error) {
		if (!reader.canRead()) {
			return node.getCommand();
		}
		if (node != this.root) {
			if (reader.peek() != ' ') {
				error[0] = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
				return null;
			}
			reader.skip();
		}
		int start = reader.getCursor();
		for (CommandNode<S> child : node.getChildren()) {
			reader.setCursor(start);
			Object value;
			if (child.getType() == null) {
				if (!reader.readUnquotedString().equals(child.getName())) {
					continue;
				}
				value = null;
			} else {
				try {
					value = child.getType().parse(reader);
				} catch (CommandSyntaxException e) {
					error[0] = e;
					continue;
				}
			}
			if (value != null) {
				arguments.put(child.getName(), value);
			}
			Command<S> command = parse(child, reader, arguments, error);
			if (command != null) {
				return command;
			}
			arguments.remove(child.getName());
		}
		reader.setCursor(start);
		return null;
	}

	/** Completions for the last word of a partial command line. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
		// Brigadier takes ParseResults, not a raw line; here each space-separated word is matched
		// on its own, so a greedy string covering several words is not followed.
		String[] words = input.split(" ", -1);
		List<CommandNode<S>> nodes = List.of(this.root);
		Map<String, Object> arguments = new HashMap<>();
		for (int i = 0; i < words.length - 1; i++) {
			List<CommandNode<S>> next = new ArrayList<>();
			for (CommandNode<S> node : nodes) {
				for (CommandNode<S> child : node.getChildren()) {
					if (child.getType() == null ? child.getName().equals(words[i]) : accepts(child, words[i], arguments)) {
						next.add(child);
					}
				}
			}
			nodes = next;
		}
		String last = words[words.length - 1];
		List<String> result = new ArrayList<>();
		for (CommandNode<S> node : nodes) {
			for (CommandNode<S> child : node.getChildren()) {
				try {
					if (child.getType() == null) {
						if (child.getName().startsWith(last)) {
							result.add(child.getName());
						}
					} else if (child.getCustomSuggestions() != null) {
						// Argument nodes without suggests give nothing here; Brigadier falls back
						// to the argument type's own suggestions.
						result.addAll(child.getCustomSuggestions().getSuggestions(new CommandContext<>(source, input, arguments), new SuggestionsBuilder(last)).join().getList());
					}
				} catch (CommandSyntaxException ignored) {
				}
			}
		}
		return CompletableFuture.completedFuture(new Suggestions(result));
	}

	private boolean accepts(CommandNode<S> node, String word, Map<String, Object> arguments) {
		try {
			StringReader reader = new StringReader(word);
			arguments.put(node.getName(), node.getType().parse(reader));
			return !reader.canRead();
		} catch (CommandSyntaxException e) {
			return false;
		}
	}
}
