/*
 * Dagger factory whose get() builds a new AppConfig from the current Context on every call; the
 * private constructor routes construction through create.
 */
package app.events;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AppConfigFactory implements Factory {

    private final Provider<Context> contextProvider;

    private AppConfigFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static AppConfigFactory create(Provider<Context> contextProvider) {
        return new AppConfigFactory(contextProvider);
    }

    @Override
    public final Object get() {
        return new AppConfig(this.contextProvider.get());
    }
}
