package app.inapp;

import app.events.ApiHandler;
import app.events.EventStorage;

import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Creates a new PushManager on every get(). PushManager wraps the preference editor in its own
 * NotifyPushLogicStorage.
 */
public final class PushManagerFactory implements f.c.c
{
	private final h.a.a<MessageBus> components;
	private final h.a.a<PreferenceEditor> storage;
	private final h.a.a<InternalFactory.RequestListener> apiFactory;
	private final h.a.a<ApiHandler> config;
	private final h.a.a<EventStorage> analytics;

	private PushManagerFactory(h.a.a<MessageBus> components, h.a.a<PreferenceEditor> storage, h.a.a<InternalFactory.RequestListener> apiFactory, h.a.a<ApiHandler> config, h.a.a<EventStorage> analytics)
	{
		this.components = components;
		this.storage = storage;
		this.apiFactory = apiFactory;
		this.config = config;
		this.analytics = analytics;
	}

	public static PushManagerFactory create(h.a.a<MessageBus> components, h.a.a<PreferenceEditor> storage, h.a.a<InternalFactory.RequestListener> apiFactory, h.a.a<ApiHandler> config, h.a.a<EventStorage> analytics)
	{
		return new PushManagerFactory(components, storage, apiFactory, config, analytics);
	}

	@Override
	public final Object get()
	{
		// PushManager takes analytics as an f.a, so it goes through f.c.b.a instead of being
		// resolved with get() like the other four.
		return new PushManager(components.get(), storage.get(), apiFactory.get(), config.get(), f.c.b.a(analytics));
	}
}
