/*
 * Dagger factory that builds the SQLite-backed event storage from six injected providers. create
 * only stores the providers; every get() reads the current value of five of them and constructs a
 * new SqliteEventStorage, so instances are not shared unless the caller scopes this factory.
 */
package ru.pelraro.libnotify.storage.eventsdb;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import app.events.ApiStorage;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class EventsDaoFactory implements Factory {
    private final Provider<Context> context;
    private final Provider<SQLiteOpenHelper> dbHelper;
    private final Provider<Thread.UncaughtExceptionHandler> exceptionHandler;
    private final Provider<InternalFactory.RequestListener> apiConfig;
    private final Provider<MessageBus> componentsBus;
    private final Provider<ApiStorage> provider;

    private EventsDaoFactory(Provider<Context> context, Provider<SQLiteOpenHelper> dbHelper, Provider<Thread.UncaughtExceptionHandler> exceptionHandler, Provider<InternalFactory.RequestListener> apiConfig, Provider<MessageBus> componentsBus, Provider<ApiStorage> provider) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.exceptionHandler = exceptionHandler;
        this.apiConfig = apiConfig;
        this.componentsBus = componentsBus;
        this.provider = provider;
    }

    public static EventsDaoFactory create(Provider<Context> context, Provider<SQLiteOpenHelper> dbHelper, Provider<Thread.UncaughtExceptionHandler> exceptionHandler, Provider<InternalFactory.RequestListener> apiConfig, Provider<MessageBus> componentsBus, Provider<ApiStorage> provider) {
        return new EventsDaoFactory(context, dbHelper, exceptionHandler, apiConfig, componentsBus, provider);
    }

    @Override
    public final Object get() {
        // The ApiStorage provider is wrapped with DoubleCheck.lazy, so it is not resolved while
        // the storage is built; the first get on the lazy resolves it and later gets return that
        // same instance.
        return new SqliteEventStorage(this.context.get(), this.dbHelper.get(), this.exceptionHandler.get(), this.apiConfig.get(), this.componentsBus.get(), DoubleCheck.lazy(this.provider));
    }
}
