/*
 * Factory that builds a new PushInitializer on each get(), reading the PushManager and
 * InAppManager from their providers at call time rather than when the factory is created.
 */
package app.inapp;

public final class PushInitializerFactory implements dagger.internal.Factory
{
	private final javax.inject.Provider<PushManager> managerProvider;
	private final javax.inject.Provider<InAppManager> starterProvider;

	private PushInitializerFactory(javax.inject.Provider<PushManager> managerProvider, javax.inject.Provider<InAppManager> starterProvider)
	{
		this.managerProvider = managerProvider;
		this.starterProvider = starterProvider;
	}

	/**
	 * The constructor is private, so this is the only way to obtain the factory; the providers are
	 * stored and not called until get().
	 */
	public static PushInitializerFactory create(javax.inject.Provider<PushManager> managerProvider, javax.inject.Provider<InAppManager> starterProvider)
	{
		return new PushInitializerFactory(managerProvider, starterProvider);
	}

	@Override
	public final Object get()
	{
		// Each call returns a separate PushInitializer instance.
		return new PushInitializer(managerProvider.get(), starterProvider.get());
	}
}
