package app.inapp;

import app.events.ApiHandler;
import app.events.ApiStorage;
import app.events.EventStorage;

import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Builds a new InAppManager on every get(). create() only stores the eight providers, so none of
 * them is resolved before that call.
 */
public final class PushLogicFactory implements f.c.c
{
	private final h.a.a<MessageBus> components;
	private final h.a.a<RequestFactory> requests;
	private final h.a.a<NotifyRequestFactory> pushRequests;
	private final h.a.a<ApiStorage> settings;
	private final h.a.a<EventStorage> analytics;
	private final h.a.a<InternalFactory.RequestListener> notifyApi;
	private final h.a.a<PreferenceEditor> storage;
	private final h.a.a<ApiHandler> config;

	private PushLogicFactory(h.a.a<MessageBus> components, h.a.a<RequestFactory> requests, h.a.a<NotifyRequestFactory> pushRequests, h.a.a<ApiStorage> settings, h.a.a<EventStorage> analytics, h.a.a<InternalFactory.RequestListener> notifyApi, h.a.a<PreferenceEditor> storage, h.a.a<ApiHandler> config)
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

	public static PushLogicFactory create(h.a.a<MessageBus> components, h.a.a<RequestFactory> requests, h.a.a<NotifyRequestFactory> pushRequests, h.a.a<ApiStorage> settings, h.a.a<EventStorage> analytics, h.a.a<InternalFactory.RequestListener> notifyApi, h.a.a<PreferenceEditor> storage, h.a.a<ApiHandler> config)
	{
		return new PushLogicFactory(components, requests, pushRequests, settings, analytics, notifyApi, storage, config);
	}

	@Override
	public final Object get()
	{
		// components, notifyApi, storage and config are resolved with get() here. requests,
		// pushRequests, settings and analytics are passed through f.c.b.a instead.
		return new InAppManager(components.get(), f.c.b.a(requests), f.c.b.a(pushRequests), f.c.b.a(settings), f.c.b.a(analytics), notifyApi.get(), storage.get(), config.get());
	}
}
