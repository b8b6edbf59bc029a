// Stand-in for Brigadier's com.mojang.brigadier.StringReader: a cursor over the typed command.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public String getString() {
		return this.string;
	}

	public int getCursor() {
		return this.cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public boolean canRead() {
		return this.cursor < this.string.length();
	}

	public char peek() {
		return this.string.charAt(this.cursor);
	}

	public void skip() {
		this.cursor++;
	}

	public String getRemaining() {
		return this.string.substring(this.cursor);
	}

	/** Reads up to the next space. */
	public String readUnquotedString() {
		int start = this.cursor;
		// Brigadier stops at the first character outside 0-9, A-Z, a-z, _, -, . and +; this stub
		// stops only at a space or the end.
		while (canRead() && peek() != ' ') {
			skip();
		}
		return this.string.substring(start, this.cursor);
	}

	public int readInt() throws CommandSyntaxException {
		int start = this.cursor;
		String text = readUnquotedString();
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			this.cursor = start;
			throw new CommandSyntaxException("Invalid integer '" + text + "'", this.string, start);
		}
	}

	public double readDouble() throws CommandSyntaxException {
		int start = this.cursor;
		String text = readUnquotedString();
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			this.cursor = start;
			throw new CommandSyntaxException("Invalid double '" + text + "'", this.string, start);
		}
	}
}
