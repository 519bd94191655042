// Stand-in for Brigadier's CommandSyntaxException (host stub for the GTOEX build): a command error with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    // Like Brigadier: the message, then up to 10 characters of input before the error position.
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message;
        }
        int end = Math.min(input.length(), cursor);
        return message + " at position " + cursor + ": " + (end > 10 ? "..." : "")
                + input.substring(Math.max(0, end - 10), end) + "<--[HERE]";
    }
}
