/*
 * Dagger factory that supplies the uncaught exception handler from an InternalFactory module. The
 * worker thread, and through it the background pool threads, get this handler.
 */
package ru.pelraro.notify.core.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExceptionHandlerFactory implements Factory<Thread.UncaughtExceptionHandler> {
	private final InternalFactory module;

	public ExceptionHandlerFactory(InternalFactory module) {
		this.module = module;
	}

	public static ExceptionHandlerFactory create(InternalFactory module) {
		return new ExceptionHandlerFactory(module);
	}

	public static Thread.UncaughtExceptionHandler provideExceptionHandler(InternalFactory module) {
		// A null handler from the module throws NullPointerException here, so threads are never
		// created with a null handler from this path.
		return Preconditions.checkNotNull(module.getUncaughtExceptionHandler(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public final Thread.UncaughtExceptionHandler get() {
		return provideExceptionHandler(this.module);
	}
}
