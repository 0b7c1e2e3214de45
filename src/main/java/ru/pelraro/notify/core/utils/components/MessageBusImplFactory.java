/*
 * Dagger factory that builds a MessageBusImpl from the worker provider, passing the provider on
 * without resolving it.
 */
package ru.pelraro.notify.core.utils.components;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.pelraro.notify.core.api.CoreWorker;

public final class MessageBusImplFactory implements Factory<MessageBusImpl> {
    private final Provider<CoreWorker> workerProvider;

    public MessageBusImplFactory(Provider<CoreWorker> workerProvider) {
        this.workerProvider = workerProvider;
    }

    public static MessageBusImplFactory create(Provider<CoreWorker> workerProvider) {
        return new MessageBusImplFactory(workerProvider);
    }

    @Override
    public MessageBusImpl get() {
        // Each call builds a new bus with its own empty listener map, so two buses from this
        // factory share no subscribers.
        return new MessageBusImpl(workerProvider);
    }
}
