package ru.pelraro.notify.core.api;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import ru.pelraro.notify.core.utils.RuntimeHelper;
import ru.pelraro.notify.core.utils.components.ComponentRegistry;

/**
 * Each get() builds a new ApiClientImpl. Any reuse must come from the component's scoping, not
 * from this class.
 */
public final class ApiClientFactory implements Factory<ApiClientImpl> {

    private final Provider<Context> contextProvider;
    private final Provider<ComponentRegistry> componentProvider;
    private final Provider<InternalFactory.Builder> builderProvider;
    private final Provider<RuntimeHelper> utilsProvider;

    public ApiClientFactory(final Provider<Context> contextProvider,
                            final Provider<ComponentRegistry> componentProvider,
                            final Provider<InternalFactory.Builder> builderProvider,
                            final Provider<RuntimeHelper> utilsProvider) {
        this.contextProvider = contextProvider;
        this.componentProvider = componentProvider;
        this.builderProvider = builderProvider;
        this.utilsProvider = utilsProvider;
    }

    @Override
    public final ApiClientImpl get() {
        // All four providers are resolved on every get(), in constructor order.
        return provideInstance(contextProvider.get(), componentProvider.get(), builderProvider.get(), utilsProvider.get());
    }

    public static ApiClientImpl provideInstance(final Context context,
                                              final ComponentRegistry component,
                                              final InternalFactory.Builder builder,
                                              final RuntimeHelper utils) {
        return new ApiClientImpl(context, component, builder, utils);
    }

    /**
     * Only stores the providers. Nothing is resolved until get() is called.
     */
    public static ApiClientFactory create(final Provider<Context> contextProvider,
                                                     final Provider<ComponentRegistry> cc,
                                                     final Provider<InternalFactory.Builder> bc, final Provider<RuntimeHelper> uc) {
        return new ApiClientFactory(contextProvider, cc, bc, uc);
    }
}
