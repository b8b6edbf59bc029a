// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a parse error with its position.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	private final String input;
	private final int cursor;

	public CommandSyntaxException(String message, String input, int cursor) {
		super(message, null, false, false);
		this.input = input;
		this.cursor = cursor;
	}

	public String getInput() {
		return this.input;
	}

	public int getCursor() {
		return this.cursor;
	}
}
