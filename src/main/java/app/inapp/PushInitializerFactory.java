package app.inapp;

/**
 * Creates a new PushInitializer on every get(), resolving both providers at that moment.
 */
public final class PushInitializerFactory implements f.c.c
{
	private final h.a.a<PushManager> managerProvider;
	private final h.a.a<InAppManager> starterProvider;

	private PushInitializerFactory(h.a.a<PushManager> managerProvider, h.a.a<InAppManager> starterProvider)
	{
		this.managerProvider = managerProvider;
		this.starterProvider = starterProvider;
	}

	public static PushInitializerFactory create(h.a.a<PushManager> managerProvider, h.a.a<InAppManager> starterProvider)
	{
		return new PushInitializerFactory(managerProvider, starterProvider);
	}

	@Override
	public final Object get()
	{
		return new PushInitializer(managerProvider.get(), starterProvider.get());
	}
}
