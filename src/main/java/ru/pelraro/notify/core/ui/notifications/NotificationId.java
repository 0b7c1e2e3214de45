package ru.pelraro.notify.core.ui.notifications;

/**
 * Kinds of notification the library shows; the ordinal is the notification's id under its tag.
 */
public enum NotificationId {
    CONTENT,
}
