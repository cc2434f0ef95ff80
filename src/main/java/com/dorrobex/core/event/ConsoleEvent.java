/*
 * Holds a console level and message. Only error lines get a prefix when printed, so error("x")
 * prints "error: x" and a LOG line prints just its message.
 */
package com.dorrobex.core.event;

/**
 * One line for the page's console.
 */
public class ConsoleEvent {

    public static final int LOG = 0;
    public static final int ERROR = 1;

    public final int level;
    public final String message;

    public ConsoleEvent(int level, String message) {
        this.level = level;
        this.message = message;
    }

    public static ConsoleEvent error(String message) {
        return new ConsoleEvent(ERROR, message);
    }

    @Override
    public String toString() {
        return (level == ERROR ? "error: " : "") + message;
    }
}
