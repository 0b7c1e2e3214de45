/*
 * Factory that builds a PushManager on each get(). The bus, preference editor, request listener
 * and ApiHandler are resolved at call time, while EventStorage is handed over lazily.
 */
package app.inapp;

import app.events.ApiHandler;
import app.events.EventStorage;

import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class PushManagerFactory implements dagger.internal.Factory
{
	private final javax.inject.Provider<MessageBus> components;
	private final javax.inject.Provider<PreferenceEditor> storage;
	private final javax.inject.Provider<InternalFactory.RequestListener> apiFactory;
	private final javax.inject.Provider<ApiHandler> config;
	private final javax.inject.Provider<EventStorage> analytics;

	private PushManagerFactory(javax.inject.Provider<MessageBus> components, javax.inject.Provider<PreferenceEditor> storage, javax.inject.Provider<InternalFactory.RequestListener> apiFactory, javax.inject.Provider<ApiHandler> config, javax.inject.Provider<EventStorage> analytics)
	{
		this.components = components;
		this.storage = storage;
		this.apiFactory = apiFactory;
		this.config = config;
		this.analytics = analytics;
	}

	/**
	 * The constructor is private, so this is the only way to obtain the factory; the stored
	 * providers are not called until get().
	 */
	public static PushManagerFactory create(javax.inject.Provider<MessageBus> components, javax.inject.Provider<PreferenceEditor> storage, javax.inject.Provider<InternalFactory.RequestListener> apiFactory, javax.inject.Provider<ApiHandler> config, javax.inject.Provider<EventStorage> analytics)
	{
		return new PushManagerFactory(components, storage, apiFactory, config, analytics);
	}

	/**
	 * Each get() builds a separate PushManager with its own logic map and its own
	 * NotifyPushLogicStorage wrapper over the injected PreferenceEditor, so callers that need one
	 * shared manager must reuse a single instance.
	 */
	@Override
	public final Object get()
	{
		// PushManager takes analytics as an dagger.Lazy, so it goes through f.c.b.a instead of being
		// resolved with get() like the other four.
		return new PushManager(components.get(), storage.get(), apiFactory.get(), config.get(), dagger.internal.DoubleCheck.lazy(analytics));
	}
}
