/*
 * Builds AppStateTracker instances from four providers for dependency injection. create() only
 * stores the providers. Each get() call constructs a new tracker and takes the handler and message
 * bus from their providers at once.
 */
package app.events;

public final class AppStateTrackerFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<ru.pelraro.notify.core.api.CoreWorkerHandler> apiProvider;
    private final javax.inject.Provider<ru.pelraro.notify.core.utils.components.MessageBus> busProvider;
    private final javax.inject.Provider<ru.pelraro.notify.core.utils.CoreUtils> sessionIdProvider;
    private final javax.inject.Provider<EventStorage> storageProvider;

    /**
     * Private; instances come from create().
     */
    private AppStateTrackerFactory(javax.inject.Provider<ru.pelraro.notify.core.api.CoreWorkerHandler> apiProvider,
                                   javax.inject.Provider<ru.pelraro.notify.core.utils.components.MessageBus> busProvider,
                                   javax.inject.Provider<ru.pelraro.notify.core.utils.CoreUtils> sessionIdProvider,
                                   javax.inject.Provider<EventStorage> storageProvider) {
        this.apiProvider = apiProvider;
        this.busProvider = busProvider;
        this.sessionIdProvider = sessionIdProvider;
        this.storageProvider = storageProvider;
    }

    public static AppStateTrackerFactory create(javax.inject.Provider<ru.pelraro.notify.core.api.CoreWorkerHandler> apiProvider,
                                                javax.inject.Provider<ru.pelraro.notify.core.utils.components.MessageBus> busProvider,
                                                javax.inject.Provider<ru.pelraro.notify.core.utils.CoreUtils> sessionIdProvider,
                                                javax.inject.Provider<EventStorage> storageProvider) {
        return
                new AppStateTrackerFactory(
                        apiProvider,
                        busProvider,
                        sessionIdProvider,
                        storageProvider);
    }

    @Override
    public final Object get() {
        return
                new AppStateTracker(
                        apiProvider.get(),
                        busProvider.get(),
                        dagger.internal.DoubleCheck.lazy(sessionIdProvider),
                        dagger.internal.DoubleCheck.lazy(storageProvider));
    }
}
