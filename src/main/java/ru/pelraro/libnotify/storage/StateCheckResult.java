/*
 * Outcomes of a state check, running from OK through the required-state and time-invalid cases to
 * UNKNOWN.
 */
package ru.pelraro.libnotify.storage;

public enum StateCheckResult {
    OK,
    REQUIRED_BACKGROUND,
    REQUIRED_FOREGROUND,
    BACKGROUND_TIME_INVALID,
    FOREGROUND_TIME_INVALID,
    UNKNOWN
}
