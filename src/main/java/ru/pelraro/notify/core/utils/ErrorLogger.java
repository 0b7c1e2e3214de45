package ru.pelraro.notify.core.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports failures that the library catches and goes on from: each is logged at error level with
 * its stack trace, and counted.
 */
public final class ErrorLogger {

    private static volatile int reported;

    private ErrorLogger() {
    }

    /** How many failures were reported since the process started. */
    public static int getReportedCount() {
        return reported;
    }

    public static void log(String tag, Throwable t, String fmt, Object... args) {
        reported++;
        Logger.error(tag, t, fmt, args);
    }

    public static void e(String tag, Throwable t, String fmt, Object... args) {
        log(tag, t, fmt, args);
    }

    public static void report(String tag, Throwable t, String fmt, Object... args) {
        log(tag, t, fmt, args);
    }

    public static void logError(String tag, Throwable t, String fmt, Object... args) {
        log(tag, t, fmt, args);
    }

    public static void logError(String tag, String message, Throwable t) {
        log(tag, t, message);
    }

    public static void error(String tag, String message, Throwable t) {
        log(tag, t, message);
    }

    /** The stack trace of t as thrown on thread, cut to at most max characters. */
    public static String formatThrowable(Throwable t, Thread thread, int max) {
        StringWriter out = new StringWriter();
        if (thread != null) {
            out.append("Thread: ").append(thread.getName()).append('\n');
        }
        t.printStackTrace(new PrintWriter(out));
        String text = out.toString();
        return text.length() > max ? text.substring(0, max) : text;
    }
}
