/*
 * Factory whose get() produces InAppManager instances. The message bus, request listener,
 * preference editor and ApiHandler providers are resolved immediately on each call.
 * RequestFactory, NotifyRequestFactory, ApiStorage and EventStorage are passed as DoubleCheck.lazy
 * wrappers, so those providers are only called when the manager first asks for them.
 */
package app.inapp;

import app.events.ApiHandler;
import app.events.ApiStorage;
import app.events.EventStorage;

import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class PushLogicFactory implements dagger.internal.Factory
{
	private final javax.inject.Provider<MessageBus> components;
	private final javax.inject.Provider<RequestFactory> requests;
	private final javax.inject.Provider<NotifyRequestFactory> pushRequests;
	private final javax.inject.Provider<ApiStorage> settings;
	private final javax.inject.Provider<EventStorage> analytics;
	private final javax.inject.Provider<InternalFactory.RequestListener> notifyApi;
	private final javax.inject.Provider<PreferenceEditor> storage;
	private final javax.inject.Provider<ApiHandler> config;

	private PushLogicFactory(javax.inject.Provider<MessageBus> components, javax.inject.Provider<RequestFactory> requests, javax.inject.Provider<NotifyRequestFactory> pushRequests, javax.inject.Provider<ApiStorage> settings, javax.inject.Provider<EventStorage> analytics, javax.inject.Provider<InternalFactory.RequestListener> notifyApi, javax.inject.Provider<PreferenceEditor> storage, javax.inject.Provider<ApiHandler> config)
	{
		this.components = components;
		this.requests = requests;
		this.pushRequests = pushRequests;
		this.settings = settings;
		this.analytics = analytics;
		this.notifyApi = notifyApi;
		this.storage = storage;
		this.config = config;
	}

	/**
	 * The constructor is private, so this is the only way to obtain the factory; no provider is
	 * called until get().
	 */
	public static PushLogicFactory create(javax.inject.Provider<MessageBus> components, javax.inject.Provider<RequestFactory> requests, javax.inject.Provider<NotifyRequestFactory> pushRequests, javax.inject.Provider<ApiStorage> settings, javax.inject.Provider<EventStorage> analytics, javax.inject.Provider<InternalFactory.RequestListener> notifyApi, javax.inject.Provider<PreferenceEditor> storage, javax.inject.Provider<ApiHandler> config)
	{
		return new PushLogicFactory(components, requests, pushRequests, settings, analytics, notifyApi, storage, config);
	}

	@Override
	public final Object get()
	{
		// Argument order must match the InAppManager constructor: bus, lazy RequestFactory, lazy
		// NotifyRequestFactory, lazy ApiStorage, lazy EventStorage, then listener,
		// PreferenceEditor and ApiHandler. Each get() creates new lazy wrappers, so each wrapper
		// caches only its own first result; instances from separate calls do not share one
		// wrapper.
		return new InAppManager(components.get(), dagger.internal.DoubleCheck.lazy(requests), dagger.internal.DoubleCheck.lazy(pushRequests), dagger.internal.DoubleCheck.lazy(settings), dagger.internal.DoubleCheck.lazy(analytics), notifyApi.get(), storage.get(), config.get());
	}
}
