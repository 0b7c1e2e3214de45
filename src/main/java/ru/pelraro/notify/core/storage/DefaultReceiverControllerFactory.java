/*
 * Dagger factory that makes a new DefaultReceiverController from the Context provider at each
 * get(); create and the constructor only keep the provider.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DefaultReceiverControllerFactory implements Factory<DefaultReceiverController> {
    private final Provider<Context> contextProvider;

    public DefaultReceiverControllerFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DefaultReceiverControllerFactory create(Provider<Context> contextProvider) {
        return new DefaultReceiverControllerFactory(contextProvider);
    }

    @Override
    public DefaultReceiverController get() {
        // The context is fetched anew at every call, not cached.
        return new DefaultReceiverController(contextProvider.get());
    }
}
