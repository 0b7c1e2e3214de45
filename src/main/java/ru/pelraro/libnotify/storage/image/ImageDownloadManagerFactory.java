/*
 * A Dagger Factory that builds an ImageDownloadManager from seven providers. The request factory,
 * storage cache and event storage are wrapped with DoubleCheck.lazy, so the manager resolves each
 * on first use and then reuses it. The other four are resolved when get runs. Every get call
 * builds a new manager, and any scoping happens outside this class.
 */
package ru.pelraro.libnotify.storage.image;

import android.content.Context;

import javax.inject.Provider;

import app.events.EventStorage;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.Cache;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class ImageDownloadManagerFactory implements Factory<ImageDownloadManager> {
    /**
     * The dependencies are held as providers, not instances, so resolution waits until get runs,
     * or later for the lazily wrapped ones.
     */
    private final Provider<RequestFactory> requestProvider;

    private final Provider<NotifyRequestFactory> requestBuilderProvider;

    private final Provider<MessageBus> messageBusProvider;

    private final Provider<Cache> storageProvider;

    private final Provider<CoreWorkerHandler> dispatcherProvider;

    private final Provider<Context> contextProvider;

    private final Provider<EventStorage> eventSenderProvider;

    /**
     * Private, so create is the only way to obtain a factory.
     */
    private ImageDownloadManagerFactory(Provider<RequestFactory> requestProvider,
                                        Provider<NotifyRequestFactory> requestBuilderProvider,
                                        Provider<MessageBus> messageBusProvider,
                                        Provider<Cache> storageProvider,
                                        Provider<CoreWorkerHandler> dispatcherProvider,
                                        Provider<Context> contextProvider,
                                        Provider<EventStorage> eventSenderProvider) {
        this.requestProvider = requestProvider;
        this.requestBuilderProvider = requestBuilderProvider;
        this.messageBusProvider = messageBusProvider;
        this.storageProvider = storageProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.contextProvider = contextProvider;
        this.eventSenderProvider = eventSenderProvider;
    }

    /**
     * Each call resolves the four eager providers again and makes fresh Lazy wrappers, so separate
     * managers share no Lazy instances. They do share the static bitmap cache.
     */
    @Override
    public final ImageDownloadManager get() {
        return new ImageDownloadManager(
                DoubleCheck.lazy(requestProvider),
                requestBuilderProvider.get(),
                messageBusProvider.get(),
                DoubleCheck.lazy(storageProvider),
                dispatcherProvider.get(),
                contextProvider.get(),
                DoubleCheck.lazy(eventSenderProvider)
        );
    }

    /**
     * Only captures the providers; nothing is resolved until get runs.
     */
    public static ImageDownloadManagerFactory create(Provider<RequestFactory> requestProvider,
                                                     Provider<NotifyRequestFactory> requestBuilderProvider,
                                                     Provider<MessageBus> messageBusProvider,
                                                     Provider<Cache> storageProvider,
                                                     Provider<CoreWorkerHandler> dispatcherProvider,
                                                     Provider<Context> contextProvider,
                                                     Provider<EventStorage> eventSenderProvider) {
        return new ImageDownloadManagerFactory(requestProvider,
                requestBuilderProvider,
                messageBusProvider,
                storageProvider,
                dispatcherProvider,
                contextProvider,
                eventSenderProvider);
    }
}
