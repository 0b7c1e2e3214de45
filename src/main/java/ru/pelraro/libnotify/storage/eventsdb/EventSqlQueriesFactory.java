/*
 * Makes a new EventSqlQueries on each get(), using the Context its provider returns at the moment
 * of that call.
 */
package ru.pelraro.libnotify.storage.eventsdb;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class EventSqlQueriesFactory implements Factory<EventSqlQueries> {
    private final Provider<Context> contextProvider;

    private EventSqlQueriesFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static EventSqlQueriesFactory create(Provider<Context> contextProvider) {
        return new EventSqlQueriesFactory(contextProvider);
    }

    @Override
    public EventSqlQueries get() {
        return new EventSqlQueries(contextProvider.get());
    }
}
