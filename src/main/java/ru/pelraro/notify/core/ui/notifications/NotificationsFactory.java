/*
 * Supplies NotificationBarManager objects for dependency injection. It holds providers for the
 * context, message bus and channel settings, and each get() resolves all three and passes them to
 * the manager's constructor.
 */
package ru.pelraro.notify.core.ui.notifications;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Builds a NotificationBarManager; every get() makes a new one, so the component wraps it in
 * DoubleCheck.
 */
public final class NotificationsFactory implements Factory<NotificationBarManager> {
    private final Provider<Context> context;
    private final Provider<MessageBus> messageBus;
    private final Provider<NotificationChannelSettings> channels;

    private NotificationsFactory(Provider<Context> context, Provider<MessageBus> messageBus,
                                 Provider<NotificationChannelSettings> channels) {
        this.context = context;
        this.messageBus = messageBus;
        this.channels = channels;
    }

    public static NotificationsFactory create(Provider<Context> context, Provider<MessageBus> messageBus,
                                              Provider<CoreWorkerHandler> worker,
                                              Provider<NotificationChannelSettings> channels) {
        return new NotificationsFactory(context, messageBus, channels);
    }

    @Override
    public NotificationBarManager get() {
        // The providers are asked here, at get() time, not when the factory is built. Whether
        // managers share one context, bus or settings object is therefore up to each provider's
        // own scoping.
        return new NotificationBarManager(context.get(), messageBus.get(), channels.get());
    }
}
