/*
 * Hand-wired Dagger component that builds the notify core graph from one InternalFactory module.
 * The constructor links providers in dependency order. Module values are read through thin
 * factories, and each object exposed by a getter is wrapped in DoubleCheck, so a component builds
 * it once and then reuses it. The worker and the message bus depend on each other. A
 * DelegateFactory breaks that cycle: the bus is wired to an empty worker slot, and the slot is
 * filled later.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import java.util.concurrent.RejectedExecutionHandler;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.pelraro.notify.core.accounts.SimCardDataProvider;
import ru.pelraro.notify.core.accounts.SimCardDataProviderFactory;
import ru.pelraro.notify.core.accounts.SimCardReader;
import ru.pelraro.notify.core.storage.DefaultReceiverController;
import ru.pelraro.notify.core.storage.DefaultReceiverControllerFactory;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.LocationProvider;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.storage.StorageFactory;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.CoreUtilsFactory;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusImpl;
import ru.pelraro.notify.core.utils.components.MessageBusImplFactory;

public final class DaggerCoreComponent implements CoreComponent {
	/**
	 * Starts as an empty DelegateFactory so the message bus can be wired to it before the worker
	 * exists. The constructor fills it.
	 */
	private Provider<CoreWorker> workerRef;
	private Provider<MessageBusImpl> componentsRef;
	private Provider<MessageBus> componentsSource;
	private Provider<Thread.UncaughtExceptionHandler> exceptionHandlerProvider;
	private Provider<InternalFactory.RequestListener> configProvider;
	private Provider<InternalFactory.CoreSettings> settingsProvider;
	private Provider<RejectedExecutionHandler> rejectedHandlerProvider;
	private Provider<Context> contextProvider;
	private Provider<DefaultReceiverController> storageProvider;
	private Provider<AlarmReceiverProviderImpl> syncProvider;
	private Provider<AlarmReceiverProvider> alarmReceiverProvider;
	private Provider<KeyValueStorage> locationProvider;
	private Provider<CoreUtils> helperProvider;
	private Provider<SimCardReader> accountsFactory;
	private Provider<SimCardDataProvider> accountsProvider;

	private DaggerCoreComponent(InternalFactory module) {
		this.workerRef = new DelegateFactory<>();
		// The bus factory only holds the worker provider, so creating the bus factory does not
		// need the worker yet.
		this.componentsRef = MessageBusImplFactory.create((Provider) this.workerRef);
		// DoubleCheck makes the bus a single shared instance. WorkerFactory receives this same
		// provider, so the worker and getComponents use the same bus.
		this.componentsSource = DoubleCheck.provider((Provider) this.componentsRef);
		// These module-backed providers are not cached: each get asks the module again.
		this.exceptionHandlerProvider = ExceptionHandlerFactory.create(module);
		this.configProvider = ConfigFactory.create(module);
		this.settingsProvider = SettingsFactory.create(module);
		this.rejectedHandlerProvider = RejectedHandlerFactory.create(module);
		this.contextProvider = ContextFactory.create(module);
		// The receiver controller is a singleton per component, shared by getStorage and the
		// worker's lazy storage handle.
		this.storageProvider = DoubleCheck.provider(DefaultReceiverControllerFactory.create(this.contextProvider));
		// This must come after every provider the worker needs has been created. A get on
		// workerRef before this line fails in DelegateFactory. The cast passes the
		// DefaultReceiverController provider where a ReceiverController provider is expected.
		DelegateFactory.setDelegate(this.workerRef, DoubleCheck.provider(WorkerFactory.create(this.componentsSource, this.exceptionHandlerProvider, this.configProvider, this.settingsProvider, this.rejectedHandlerProvider, (Provider) this.storageProvider)));
		this.syncProvider = NetworkSyncFactory.create(this.contextProvider, this.settingsProvider);
		// NetworkSyncFactory builds a new object on each get. Wrapping it here makes
		// getAlarmReceiverHolder return the same instance every time.
		this.alarmReceiverProvider = DoubleCheck.provider((Provider) this.syncProvider);
		this.locationProvider = DoubleCheck.provider(StorageFactory.newFactory(this.contextProvider));
		this.helperProvider = DoubleCheck.provider(CoreUtilsFactory.create());
		this.accountsFactory = SimCardDataProviderFactory.create(this.contextProvider);
		// Like the alarm receiver provider, the SIM card reader is built on first request and then
		// shared.
		this.accountsProvider = DoubleCheck.provider((Provider) this.accountsFactory);
	}

	public static DaggerCoreComponent.Builder builder() {
		return new DaggerCoreComponent.Builder();
	}

	@Override
	public final CoreUtils getUtils() {
		return this.helperProvider.get();
	}

	@Override
	public final MessageBus getComponents() {
		return this.componentsSource.get();
	}

	@Override
	public final ReceiverController getStorage() {
		return this.storageProvider.get();
	}

	@Override
	public final SimCardDataProvider getAccounts() {
		return this.accountsProvider.get();
	}

	@Override
	public final AlarmReceiverProvider getAlarmReceiverHolder() {
		return this.alarmReceiverProvider.get();
	}

	@Override
	public final CoreWorkerHandler get() {
		// Returns the same worker instance that the message bus was given, so the first call
		// builds the bus and the worker together.
		return this.workerRef.get();
	}

	@Override
	public final LocationProvider getLocation() {
		return this.locationProvider.get();
	}

	public static final class Builder {
		private InternalFactory module;

		private Builder() {
		}

		public final CoreComponent build() {
			// Without setModule, a default InternalFactory is used.
			if (this.module == null) {
				this.module = new InternalFactory();
			}

			return new DaggerCoreComponent(this.module);
		}

		public final DaggerCoreComponent.Builder setModule(InternalFactory module) {
			// Rejects null at once with NullPointerException, so build never sees a null module.
			this.module = Preconditions.checkNotNull(module);
			return this;
		}
	}
}
