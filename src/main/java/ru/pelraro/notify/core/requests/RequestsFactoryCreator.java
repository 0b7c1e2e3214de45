/*
 * Dagger factory that builds a RequestFactory from injected providers. create only stores the
 * providers, and each get() reads them and constructs a new instance.
 */
package ru.pelraro.notify.core.requests;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Builds a RequestFactory; every get() makes a new one, so the component wraps it in DoubleCheck.
 */
public final class RequestsFactoryCreator implements Factory<RequestFactory> {
    /**
     * Providers are kept unresolved, so building the dependencies waits until get().
     */
    private final Provider<CoreWorkerHandler> worker;
    private final Provider<ApiClient> apiClient;
    private final Provider<PreferenceEditor> settings;
    private final Provider<MessageBus> messageBus;
    private final Provider<ReceiverController> receivers;
    private final Provider<RequestActionFactory> actions;

    private RequestsFactoryCreator(Provider<CoreWorkerHandler> worker, Provider<ApiClient> apiClient,
                                   Provider<PreferenceEditor> settings, Provider<MessageBus> messageBus,
                                   Provider<ReceiverController> receivers, Provider<RequestActionFactory> actions) {
        this.worker = worker;
        this.apiClient = apiClient;
        this.settings = settings;
        this.messageBus = messageBus;
        this.receivers = receivers;
        this.actions = actions;
    }

    /**
     * Only wraps the given providers; nothing is resolved until get().
     */
    public static RequestsFactoryCreator create(Provider<CoreWorkerHandler> worker, Provider<ApiClient> apiClient,
                                                Provider<PreferenceEditor> settings, Provider<MessageBus> messageBus,
                                                Provider<ReceiverController> receivers, Provider<RequestActionFactory> actions) {
        return new RequestsFactoryCreator(worker, apiClient, settings, messageBus, receivers, actions);
    }

    @Override
    public RequestFactory get() {
        // Each call asks the worker, apiClient, settings, messageBus and actions providers for
        // their current value. Two calls can therefore yield two factories, each locking on
        // itself, over the same stored pending list.
        return new RequestFactory(worker.get(), apiClient.get(), settings.get(), messageBus.get(), actions.get());
    }
}
