// Stand-in for Brigadier's StringReader (host stub for the GTOEX build): a cursor over the command input.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) {
            skip();
        }
        String number = string.substring(start, cursor);
        if (number.isEmpty()) {
            throw error("Expected float");
        }
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid float '" + number + "'");
        }
    }

    // A quoted string ("..." with \" and \\ escapes) or one bare word up to the next space.
    public String readString() throws CommandSyntaxException {
        // Here a bare word runs to the next space whatever its characters, and an empty one
        // throws. Brigadier stops unquoted words at characters outside its allowed set and returns
        // an empty string at the end of input.
        if (!canRead() || peek() != '"') {
            int start = cursor;
            while (canRead() && peek() != ' ') {
                skip();
            }
            if (cursor == start) {
                throw error("Expected string");
            }
            return string.substring(start, cursor);
        }
        skip();
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '"') {
                return result.toString();
            }
            if (c == '\\') {
                if (!canRead() || (peek() != '"' && peek() != '\\')) {
                    throw error("Invalid escape sequence '\\" + (canRead() ? peek() : "") + "' in quoted string");
                }
                c = string.charAt(cursor++);
            }
            result.append(c);
        }
        throw error("Unclosed quoted string");
    }
}
