/*
 * A Dagger factory singleton, created lazily by a nested holder class, whose get returns a new
 * NotificationConfig on every call.
 */
package ru.pelraro.libnotify.utils;

import dagger.internal.Factory;

public final class NotificationConfigProvider implements Factory {
    public static NotificationConfigProvider getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public final Object get() {
        return new NotificationConfig();
    }

    static final class InstanceHolder {
        private static final NotificationConfigProvider instance = new NotificationConfigProvider();
    }
}
