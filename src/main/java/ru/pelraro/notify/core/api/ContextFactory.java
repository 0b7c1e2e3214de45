/*
 * Dagger factory that supplies the Android Context held by an InternalFactory module. It asks the
 * module again on every call to get.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
	private final InternalFactory module;

	public ContextFactory(InternalFactory module) {
		this.module = module;
	}

	public static ContextFactory create(InternalFactory module) {
		return new ContextFactory(module);
	}

	public static Context provideContext(InternalFactory module) {
		// A null context from the module throws NullPointerException here instead of reaching the
		// storage and SIM card factories.
		return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public final Context get() {
		return provideContext(this.module);
	}
}
