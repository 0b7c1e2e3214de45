package app.events;

/**
 * Each get() builds a new AppStateTracker; nothing here shares one instance between calls.
 */
public final class AppStateTrackerFactory implements f.c.c {
    private final h.a.a<ru.pelraro.notify.core.api.e_2> apiProvider;
    private final h.a.a<ru.pelraro.notify.core.utils.components.b> busProvider;
    private final h.a.a<ru.pelraro.notify.core.utils.h_2> sessionIdProvider;
    private final h.a.a<EventStorage> storageProvider;

    private AppStateTrackerFactory(h.a.a<ru.pelraro.notify.core.api.e_2> apiProvider,
                                   h.a.a<ru.pelraro.notify.core.utils.components.b> busProvider,
                                   h.a.a<ru.pelraro.notify.core.utils.h_2> sessionIdProvider,
                                   h.a.a<EventStorage> storageProvider) {
        this.apiProvider = apiProvider;
        this.busProvider = busProvider;
        this.sessionIdProvider = sessionIdProvider;
        this.storageProvider = storageProvider;
    }

    public static AppStateTrackerFactory create(h.a.a<ru.pelraro.notify.core.api.e_2> apiProvider,
                                                h.a.a<ru.pelraro.notify.core.utils.components.b> busProvider,
                                                h.a.a<ru.pelraro.notify.core.utils.h_2> sessionIdProvider,
                                                h.a.a<EventStorage> storageProvider) {
        return
                new AppStateTrackerFactory(
                        apiProvider,
                        busProvider,
                        sessionIdProvider,
                        storageProvider);
    }

    @Override
    public final Object get() {
        // apiProvider and busProvider are resolved now, at construction. The session id and
        // storage providers are passed through f.c.b.a, and the tracker calls get() on them only
        // when it sends AppOpen.
        return
                new AppStateTracker(
                        apiProvider.get(),
                        busProvider.get(),
                        f.c.b.a(sessionIdProvider),
                        f.c.b.a(storageProvider));
    }
}
