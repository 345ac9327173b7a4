/*
 * Each level method passes its priority to log, which formats the message, appends any unused
 * arguments and a trailing Throwable's stack trace, then writes once through Log.println.
 */
package com.welravel.cloudwifi.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logging with String.format arguments; arguments without placeholders are appended, and a
 * Throwable given last is logged with its stack trace.
 */
public final class L {

    public static void v(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    private static void log(int priority, String tag, String format, Object... args) {
        // A null format becomes the text "null".
        String message = String.valueOf(format);
        Throwable throwable = null;
        if (args != null && args.length > 0) {
            // The last Throwable is still passed to String.format, which ignores surplus
            // arguments.
            if (args[args.length - 1] instanceof Throwable) {
                throwable = (Throwable) args[args.length - 1];
            }
            try {
                message = String.format(message, args);
            } catch (IllegalFormatException e) {
                // Setting format to null marks the failure so the arguments are appended instead;
                // "%d" with "a" logs "%d a".
                format = null;
            }
            if (format == null || !format.contains("%")) {
                // The Throwable is left out here and added below as a stack trace; "count" with 5
                // logs "count 5".
                for (int i = 0; i < (throwable == null ? args.length : args.length - 1); i++) {
                    message += " " + args[i];
                }
            }
        }
        if (throwable != null) {
            message += "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, message);
    }
}
