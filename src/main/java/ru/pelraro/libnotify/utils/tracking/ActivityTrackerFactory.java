/*
 * A Dagger factory that builds an ActivityTracker from the injected Context provider. Each get
 * call makes a new tracker, and because that constructor registers lifecycle callbacks, each call
 * adds another registration.
 */
package ru.pelraro.libnotify.utils.tracking;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityTrackerFactory implements Factory {
    private final Provider<Context> contextProvider;

    private ActivityTrackerFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ActivityTrackerFactory create(Provider<Context> contextProvider) {
        return new ActivityTrackerFactory(contextProvider);
    }

    @Override
    public final Object get() {
        return new ActivityTracker(contextProvider.get());
    }
}
