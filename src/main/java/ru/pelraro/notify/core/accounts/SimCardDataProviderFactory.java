/*
 * Dagger Factory that makes a new SimCardReader on every get(), passing the Context taken from the
 * injected provider at that moment. The static create and newInstance let callers build the
 * factory or a reader directly.
 */
package ru.pelraro.notify.core.accounts;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SimCardDataProviderFactory implements Factory<SimCardReader> {
    private final Provider<Context> contextProvider;

    public SimCardDataProviderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SimCardReader newInstance(Context context) {
        return new SimCardReader(context);
    }

    public static SimCardDataProviderFactory create(Provider<Context> contextProvider) {
        return new SimCardDataProviderFactory(contextProvider);
    }

    @Override
    public final SimCardReader get() {
        return newInstance(contextProvider.get());
    }
}
