/*
 * Dagger factory that supplies the request listener held by an InternalFactory module. It asks the
 * module again on every get and keeps no copy.
 */
package ru.pelraro.notify.core.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigFactory implements Factory<InternalFactory.RequestListener> {
	private final InternalFactory module;

	public ConfigFactory(InternalFactory module) {
		this.module = module;
	}

	public static ConfigFactory create(InternalFactory module) {
		return new ConfigFactory(module);
	}

	public static InternalFactory.RequestListener provideConfig(InternalFactory module) {
		// A null from the module makes this throw NullPointerException with this message, because
		// the binding is not declared nullable.
		return Preconditions.checkNotNull(module.getRequestListener(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public final InternalFactory.RequestListener get() {
		return provideConfig(this.module);
	}
}
