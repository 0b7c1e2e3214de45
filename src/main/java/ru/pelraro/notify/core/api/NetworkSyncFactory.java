/*
 * Unscoped Dagger factory that builds a new AlarmReceiverProviderImpl from a context and the core
 * settings on every get. DaggerCoreComponent wraps it in DoubleCheck so that only one instance is
 * created per component.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class NetworkSyncFactory implements Factory<AlarmReceiverProviderImpl> {
	private final Provider<Context> contextProvider;
	private final Provider<InternalFactory.CoreSettings> settingsProvider;

	public NetworkSyncFactory(Provider<Context> provider1, Provider<InternalFactory.CoreSettings> provider2) {
		this.contextProvider = provider1;
		this.settingsProvider = provider2;
	}

	public static NetworkSyncFactory create(Provider<Context> provider1, Provider<InternalFactory.CoreSettings> provider2) {
		return new NetworkSyncFactory(provider1, provider2);
	}

	public static AlarmReceiverProviderImpl newInstance(Context context, InternalFactory.CoreSettings settings) {
		return new AlarmReceiverProviderImpl(context, settings);
	}

	@Override
	public final AlarmReceiverProviderImpl get() {
		// Both providers are read on each call, so every new instance picks up whatever the module
		// returns at that moment.
		return newInstance(this.contextProvider.get(), this.settingsProvider.get());
	}
}
