package ru.pelraro.notify.core.utils;

/**
 * Reports a state that must not happen: logged and counted through ErrorLogger, not thrown.
 */
public final class DebugUtils {

    private DebugUtils() {
    }

    public static void safeFail(String tag, Throwable t, String fmt, Object... args) {
        ErrorLogger.log(tag, t, fmt, args);
    }
}
