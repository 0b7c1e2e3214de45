/*
 * Dagger factory that supplies the handler the background ThreadPoolExecutor in WorkerThreadPool
 * calls when it refuses a task. The handler comes from an InternalFactory module.
 */
package ru.pelraro.notify.core.api;

import java.util.concurrent.RejectedExecutionHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RejectedHandlerFactory implements Factory<RejectedExecutionHandler> {
	private final InternalFactory module;

	public RejectedHandlerFactory(InternalFactory module) {
		this.module = module;
	}

	public static RejectedHandlerFactory create(InternalFactory module) {
		return new RejectedHandlerFactory(module);
	}

	public static RejectedExecutionHandler provideRejectedHandler(InternalFactory module) {
		// A null handler throws NullPointerException here, before any executor is built with it.
		return Preconditions.checkNotNull(module.getRejectedExecutionHandler(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public final RejectedExecutionHandler get() {
		return provideRejectedHandler(this.module);
	}
}
