/*
 * Factory that builds an ApiClientImpl from four providers. get() pulls each dependency from its
 * provider at call time and hands them to provideInstance, which constructs a new client every
 * time, so nothing is cached here. The static create method only wraps the given providers in a
 * new factory.
 */
package ru.pelraro.notify.core.api;


import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import ru.pelraro.notify.core.utils.OptionalHelper;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class ApiClientFactory implements Factory<ApiClientImpl> {

    private final Provider<Context> contextProvider;
    private final Provider<MessageBus> componentProvider;
    private final Provider<InternalFactory.CoreSettings> builderProvider;
    private final Provider<OptionalHelper> utilsProvider;

    public ApiClientFactory(final Provider<Context> contextProvider,
                            final Provider<MessageBus> componentProvider,
                            final Provider<InternalFactory.CoreSettings> builderProvider,
                            final Provider<OptionalHelper> utilsProvider) {
        this.contextProvider = contextProvider;
        this.componentProvider = componentProvider;
        this.builderProvider = builderProvider;
        this.utilsProvider = utilsProvider;
    }

    /**
     * Providers are read in constructor-argument order: context, message bus, core settings,
     * helper.
     */
    @Override
    public final ApiClientImpl get() {
        return provideInstance(contextProvider.get(), componentProvider.get(), builderProvider.get(), utilsProvider.get());
    }

    /**
     * Usable without a factory instance when the four dependencies are already at hand.
     */
    public static ApiClientImpl provideInstance(final Context context,
                                              final MessageBus component,
                                              final InternalFactory.CoreSettings builder,
                                              final OptionalHelper utils) {
        return new ApiClientImpl(context, component, builder, utils);
    }

    /**
     * The short parameter names map to the message-bus, settings and helper providers, in that
     * order.
     */
    public static ApiClientFactory create(final Provider<Context> contextProvider,
                                                     final Provider<MessageBus> cc,
                                                     final Provider<InternalFactory.CoreSettings> bc, final Provider<OptionalHelper> uc) {
        return new ApiClientFactory(contextProvider, cc, bc, uc);
    }
}
