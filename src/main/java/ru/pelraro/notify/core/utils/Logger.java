/*
 * Writes the library's messages to the Android log, putting "Notify." before each tag. Every
 * public method, under whatever alias, ends in print. print formats the message, appends a stack
 * trace when it finds a Throwable and calls Log.println. The aliases (v, d, e, logError, exception
 * and the rest) differ only in level and argument order, so any change to the output belongs in
 * print or format.
 */
package ru.pelraro.notify.core.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Log output of the notify library. Messages are format strings with their arguments; a
 * Throwable given before the format (or as the last argument) is logged with its stack trace.
 */
public final class Logger {

    private static final String PREFIX = "Notify.";

    private Logger() {
    }

    static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "null";
        }
        // Without arguments the text is used as it is, so a message with a literal % such as "50%
        // done" never reaches String.format and cannot fail there.
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            // Locale.US keeps number formatting the same whatever the device language is. If the
            // pattern does not match its arguments, String.format throws and the raw pattern is
            // logged instead, so the message is not lost.
            return String.format(Locale.US, fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }

    private static Throwable lastThrowable(Object... args) {
        // Only the last argument is checked. debug(tag, "failed %s", e) puts the exception's
        // toString in the text and also logs its stack trace below it.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    private static void print(int level, String tag, Throwable t, String fmt, Object... args) {
        String message = format(fmt, args);
        // An explicitly passed Throwable wins; the last argument is looked at only when none was
        // given.
        if (t == null) {
            t = lastThrowable(args);
        }
        if (t != null) {
            // The stack trace goes into the same log entry as the message, after a line break.
            message = message + "\n" + Log.getStackTraceString(t);
        }
        // No level check is made here; every call reaches Log.println at its own priority.
        Log.println(level, PREFIX + tag, message);
    }

    public static void verbose(String tag, String fmt, Object... args) {
        print(Log.VERBOSE, tag, null, fmt, args);
    }

    public static void v(String tag, String fmt, Object... args) {
        verbose(tag, fmt, args);
    }

    public static void debug(String tag, String fmt, Object... args) {
        print(Log.DEBUG, tag, null, fmt, args);
    }

    public static void d(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void debugFormat(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        print(Log.INFO, tag, null, fmt, args);
    }

    public static void log(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    public static void logFormat(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    public static void warn(String tag, String fmt, Object... args) {
        print(Log.WARN, tag, null, fmt, args);
    }

    public static void warn(String tag, Throwable t, String fmt, Object... args) {
        print(Log.WARN, tag, t, fmt, args);
    }

    public static void warning(String tag, String fmt, Object... args) {
        warn(tag, fmt, args);
    }

    public static void warning(String tag, Throwable t, String fmt, Object... args) {
        warn(tag, t, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        print(Log.ERROR, tag, null, fmt, args);
    }

    public static void error(String tag, Throwable t, String fmt, Object... args) {
        print(Log.ERROR, tag, t, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    public static void e(String tag, Throwable t, String fmt, Object... args) {
        error(tag, t, fmt, args);
    }

    public static void errorFormat(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    public static void errorFormat(String tag, Throwable t, String fmt, Object... args) {
        error(tag, t, fmt, args);
    }

    public static void errorFormatted(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    public static void errorFormatted(String tag, Throwable t, String fmt, Object... args) {
        error(tag, t, fmt, args);
    }

    public static void errorWithCause(String tag, Throwable t, String fmt, Object... args) {
        error(tag, t, fmt, args);
    }

    public static void exception(String tag, Throwable t, String fmt, Object... args) {
        error(tag, t, fmt, args);
    }

    /**
     * The message comes first and the Throwable last here. The message is passed as a format with
     * no arguments, so any % in it is left untouched.
     */
    public static void exception(String tag, String message, Throwable t) {
        error(tag, t, message);
    }

    public static void logError(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    public static void logError(String tag, Throwable t, String fmt, Object... args) {
        error(tag, t, fmt, args);
    }

    public static void logErrorFormat(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    public static void logErrorFormat(String tag, Throwable t, String fmt, Object... args) {
        error(tag, t, fmt, args);
    }

    public static void logException(String tag, String message, Throwable t) {
        error(tag, t, message);
    }

    public static void logException(String tag, Throwable t, String fmt, Object... args) {
        error(tag, t, fmt, args);
    }
}
