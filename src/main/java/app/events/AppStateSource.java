package app.events;

/**
 * Each state change replaces the session with a new object, so read it again rather than caching
 * it.
 */
public interface AppStateSource extends ru.pelraro.notify.core.api.Refreshable {

    /**
     * @return Current app session info
     */
    AppSession getSession();
}
