/*
 * Dagger factory that supplies the core settings held by an InternalFactory module. Both the
 * worker and the alarm receiver provider are built with these settings.
 */
package ru.pelraro.notify.core.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsFactory implements Factory<InternalFactory.CoreSettings> {
	private final InternalFactory module;

	public SettingsFactory(InternalFactory module) {
		this.module = module;
	}

	public static SettingsFactory create(InternalFactory module) {
		return new SettingsFactory(module);
	}

	public static InternalFactory.CoreSettings provideSettings(InternalFactory module) {
		// A null settings object from the module throws NullPointerException with this message.
		return Preconditions.checkNotNull(module.getSettings(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public final InternalFactory.CoreSettings get() {
		return provideSettings(this.module);
	}
}
