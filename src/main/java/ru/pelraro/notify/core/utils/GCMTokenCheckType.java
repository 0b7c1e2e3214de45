package ru.pelraro.notify.core.utils;

/**
 * Why the push token is checked: on the periodic alarm, or once after a change.
 */
public enum GCMTokenCheckType {
    PERIODIC,
    ONCE,
}
