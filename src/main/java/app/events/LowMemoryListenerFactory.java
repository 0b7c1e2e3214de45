/*
 * Produces a new LowMemoryListener on every get() call. The message bus and context are resolved
 * immediately. The EventStorage provider is wrapped in a Lazy, so storage is built only when a
 * critical trim actually happens.
 */
package app.events;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

import ru.pelraro.notify.core.utils.components.MessageBus;

public final class LowMemoryListenerFactory implements Factory {
    private final Provider<EventStorage> cacheProvider;
    private final Provider<Context> contextProvider;
    private final Provider<MessageBus> messageBusProvider;

    private LowMemoryListenerFactory(Provider<MessageBus> messageBusProvider, Provider<Context> contextProvider, Provider<EventStorage> cacheProvider) {
        this.messageBusProvider = messageBusProvider;
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
    }

    public static LowMemoryListenerFactory create(Provider<MessageBus> messageBusProvider, Provider<Context> contextProvider, Provider<EventStorage> cacheProvider) {
        return new LowMemoryListenerFactory(messageBusProvider, contextProvider, cacheProvider);
    }

    @Override
    public final LowMemoryListener get() {
        // Nothing is cached here. NotifyComponent wraps this factory in DoubleCheck.provider, so
        // it holds one listener per component.
        return new LowMemoryListener(this.messageBusProvider.get(), this.contextProvider.get(), DoubleCheck.lazy(this.cacheProvider));
    }
}
