/*
 * Makes a new GcmTokenProvider on each get(), taking the context, message bus and preference
 * editor from their providers at that moment.
 */
package ru.pelraro.notify.core.gcm;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.pelraro.notify.core.api.BaseAppConfig;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Builds a GcmTokenProvider; every get() makes a new one, so the component wraps it in DoubleCheck.
 */
public final class GcmFactory implements Factory<GcmTokenProvider> {
    private final Provider<Context> context;
    private final Provider<MessageBus> messageBus;
    private final Provider<PreferenceEditor> settings;

    private GcmFactory(Provider<Context> context, Provider<MessageBus> messageBus, Provider<PreferenceEditor> settings) {
        this.context = context;
        this.messageBus = messageBus;
        this.settings = settings;
    }

    public static GcmFactory create(Provider<Context> context, Provider<ReceiverController> receivers,
                                    Provider<CoreWorkerHandler> worker, Provider<MessageBus> messageBus,
                                    Provider<BaseAppConfig> config, Provider<PreferenceEditor> settings) {
        return new GcmFactory(context, messageBus, settings);
    }

    @Override
    public GcmTokenProvider get() {
        // Each call builds a separate object with its own failure count, so code that needs one
        // shared provider must keep the instance it got.
        return new GcmTokenProvider(context.get(), messageBus.get(), settings.get());
    }
}
