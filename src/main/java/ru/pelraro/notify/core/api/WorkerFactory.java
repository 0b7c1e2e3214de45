/*
 * Dagger factory for CoreWorker, the implementation behind CoreWorkerHandler. It gathers the
 * message bus, exception and rejection handlers, request listener, settings and receiver storage
 * from their providers and passes them to the CoreWorker constructor. Every get builds a new
 * worker, so DaggerCoreComponent wraps this factory in DoubleCheck and places it behind a
 * DelegateFactory. The bus it receives depends on that same worker provider. That is why this
 * factory only stores providers and resolves them in get, never in the constructor.
 */
package ru.pelraro.notify.core.api;

import java.util.concurrent.RejectedExecutionHandler;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class WorkerFactory implements Factory<CoreWorker> {
	private final Provider<MessageBus> componentProvider;
	private final Provider<Thread.UncaughtExceptionHandler> exceptionHandlerProvider;
	private final Provider<InternalFactory.RequestListener> configProvider;
	private final Provider<InternalFactory.CoreSettings> settingsProvider;
	private final Provider<RejectedExecutionHandler> rejectedHandlerProvider;
	/**
	 * Kept as a provider and handed to the worker as a Lazy, so the receiver controller is only
	 * created when the worker first asks for it.
	 */
	private final Provider<ReceiverController> storageProvider;

	/**
	 * The argument order must match create and the call in DaggerCoreComponent. The types differ,
	 * so a swap would not compile, except between providers of the same type.
	 */
	public WorkerFactory(Provider<MessageBus> component, Provider<Thread.UncaughtExceptionHandler> provider1, Provider<InternalFactory.RequestListener> provider2, Provider<InternalFactory.CoreSettings> provider3, Provider<RejectedExecutionHandler> provider4, Provider<ReceiverController> provider5) {
		this.componentProvider = component;
		this.exceptionHandlerProvider = provider1;
		this.configProvider = provider2;
		this.settingsProvider = provider3;
		this.rejectedHandlerProvider = provider4;
		this.storageProvider = provider5;
	}

	public static WorkerFactory create(Provider<MessageBus> provider0, Provider<Thread.UncaughtExceptionHandler> provider1, Provider<InternalFactory.RequestListener> provider2, Provider<InternalFactory.CoreSettings> provider3, Provider<RejectedExecutionHandler> provider4, Provider<ReceiverController> provider5) {
		return new WorkerFactory(provider0, provider1, provider2, provider3, provider4, provider5);
	}

	/**
	 * Takes the storage as a Lazy rather than a ready instance. Callers other than get can pass
	 * any Lazy they hold.
	 */
	public static CoreWorker newInstance(MessageBus messageBus, Thread.UncaughtExceptionHandler exceptionHandler, InternalFactory.RequestListener listener, InternalFactory.CoreSettings settings, RejectedExecutionHandler rejectedHandler, Lazy<ReceiverController> storage) {
		return new CoreWorker(messageBus, exceptionHandler, listener, settings, rejectedHandler, storage);
	}

	@Override
	public final CoreWorker get() {
		// DoubleCheck.lazy gives the worker a handle that creates the controller on the first get
		// and returns the same one afterwards. In DaggerCoreComponent the underlying provider is
		// already a singleton, so the worker and getStorage share one controller.
		return newInstance(this.componentProvider.get(), this.exceptionHandlerProvider.get(), this.configProvider.get(), this.settingsProvider.get(), this.rejectedHandlerProvider.get(), DoubleCheck.lazy(this.storageProvider));
	}
}
