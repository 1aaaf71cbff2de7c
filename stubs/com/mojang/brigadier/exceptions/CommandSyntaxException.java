// Stand-in for Brigadier's syntax error: a command that could not be read, with a message for the user.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
