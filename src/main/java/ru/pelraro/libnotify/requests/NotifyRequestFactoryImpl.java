/*
 * Builds each request kind from collaborators held behind dagger Lazy handles, so a dependency is
 * resolved only when a request first needs it. It also converts between live requests and
 * ActionDescriptor records. createDescriptor tags a request with its Type and serialised body, and
 * createRequest switches on that Type to rebuild the matching request from the stored body. This
 * lets requests be saved as plain descriptors and recreated later with the same set of
 * dependencies.
 */
package ru.pelraro.libnotify.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.AppConfig;
import app.events.EventStorage;

import dagger.Lazy;

import java.util.List;

import ru.pelraro.libnotify.storage.Cache;
import ru.pelraro.notify.core.accounts.SimCardDataProvider;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory.RequestListener;
import ru.pelraro.notify.core.gcm.GcmTokenProvider;
import ru.pelraro.notify.core.requests.ActionDescriptor;
import ru.pelraro.notify.core.requests.ActionDescriptor.Type;
import ru.pelraro.notify.core.requests.RequestActionFactory;
import ru.pelraro.notify.core.requests.RequestStorage;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.storage.LocationProvider;
import ru.pelraro.notify.core.utils.Logger;

/**
 * Implements both the typed factory and RequestActionFactory, so fresh requests and ones restored
 * from descriptors share one dependency set.
 */
public final class NotifyRequestFactoryImpl implements NotifyRequestFactory, RequestActionFactory {
    /**
     * config and apiConfig are held as plain values; every other collaborator is a Lazy handle
     * resolved with get() when a request is built.
     */
    private final AppConfig config;
    private final Lazy<IntentBroadcaster> storageProvider;
    private final Lazy<LocationProvider> stateStorageProvider;
    private final Lazy<GcmTokenProvider> gcmProvider;
    private final Lazy<ApiStorage> taskProvider;
    private final Lazy<EventStorage> actionProvider;
    private final Lazy<Cache> contentStorage;
    private final Lazy<SimCardDataProvider> accountsProvider;
    private final Lazy<ApiClient> apiProvider;
    private final RequestListener apiConfig;

    NotifyRequestFactoryImpl(@NonNull final AppConfig config,
                             @NonNull Lazy<IntentBroadcaster> storageProvider,
                             @NonNull Lazy<LocationProvider> stateStorageProvider,
                             @NonNull Lazy<GcmTokenProvider> gcmProvider,
                             @NonNull Lazy<ApiStorage> taskProvider,
                             @NonNull Lazy<EventStorage> actionProvider,
                             @NonNull Lazy<Cache> contentStorage,
                             @NonNull Lazy<SimCardDataProvider> accountsProvider,
                             @NonNull Lazy<ApiClient> apiProvider,
                             @NonNull final RequestListener apiConfig) {
        this.config = config;
        this.storageProvider = storageProvider;
        this.stateStorageProvider = stateStorageProvider;
        this.gcmProvider = gcmProvider;
        this.taskProvider = taskProvider;
        this.actionProvider = actionProvider;
        this.contentStorage = contentStorage;
        this.accountsProvider = accountsProvider;
        this.apiProvider = apiProvider;
        this.apiConfig = apiConfig;
    }

    @Override
    public final NotifyInAppRequest createInAppRequest(@Nullable final List<NotifyInAppRequest.InAppTimestamp> timestampUpdates) {
        return new NotifyInAppRequest(storageProvider.get(), apiProvider.get(), apiConfig,
                taskProvider.get(), timestampUpdates);
    }

    @Override
    public final ContentApiRequest createContentRequest(@NonNull final String messageId) {
        // ContentApiRequest receives the Lazy contentStorage itself rather than a resolved Cache,
        // leaving that resolution to the request.
        return new ContentApiRequest(storageProvider.get().getContext(), apiProvider.get(), apiConfig,
                contentStorage, messageId);
    }

    @Override
    public final InstanceRequest createInstanceRequest() {
        // InstanceRequest gets the location and SIM-data providers as Lazy handles, while the GCM
        // token provider and ApiStorage are resolved here.
        return new InstanceRequest(apiProvider.get(), config, storageProvider.get(), stateStorageProvider,
                accountsProvider, gcmProvider.get(), taskProvider.get(), apiConfig);
    }

    @Override
    public final PushStatusApiRequest createPushStatusRequest(@NonNull final String metadata,
                                                              @NonNull final String status,
                                                              final long timestamp) {
        return new PushStatusApiRequest(storageProvider.get(), apiProvider.get(), apiConfig,
                metadata, status, timestamp);
    }

    @Override
    @Nullable
    public final ActionDescriptor createDescriptor(@NonNull final RequestStorage request) {
        // Each known request class maps to exactly one Type plus its current getBody payload. Any
        // other class is logged and rejected with IllegalArgumentException.
        if (request instanceof InstanceRequest) {
            return new ActionDescriptor(Type.INSTANCE, request.getBody());
        } else if (request instanceof EventsApiRequest) {
            return new ActionDescriptor(Type.EVENTS, request.getBody());
        } else if (request instanceof ContentApiRequest) {
            return new ActionDescriptor(Type.CONTENT, request.getBody());
        } else if (request instanceof CallbackRequest) {
            return new ActionDescriptor(Type.CALLBACK, request.getBody());
        } else if (request instanceof PushStatusApiRequest) {
            return new ActionDescriptor(Type.NOTIFY_PUSH_STATUS, request.getBody());
        } else if (request instanceof NotifyInAppRequest) {
            return new ActionDescriptor(Type.NOTIFY_INAPP_UPDATE, request.getBody());
        } else {
            Logger.error("NotifyRequestFactoryImpl", request.getClass().getName() + " type is not supported");
            throw new IllegalArgumentException("Request type is not supported");
        }
    }

    @Override
    @Nullable
    public final RequestStorage createRequest(@NonNull final ActionDescriptor descriptor) {
        final Type type = descriptor.type;
        // A descriptor without a type is rejected before the switch, because switching on a null
        // enum would throw NullPointerException instead of this clearer error.
        if (type == null) {
            throw new IllegalArgumentException("Null type is not supported");
        }

        switch (type) {
            case INSTANCE:
                // A restored instance request is rebuilt from the stored body and, unlike
                // createInstanceRequest, receives no GCM token provider argument.
                return new InstanceRequest(apiProvider.get(), config, storageProvider.get(), stateStorageProvider,
                        accountsProvider, taskProvider.get(), apiConfig, descriptor.getRequestBody());
            case NOTIFY_INAPP_UPDATE:
                return new NotifyInAppRequest(storageProvider.get(), apiProvider.get(), apiConfig,
                        descriptor.getRequestBody());
            case EVENTS:
                // The stored body is not used for events. The request is rebuilt from the same
                // config and storages as createEventsRequest.
                return new EventsApiRequest(storageProvider.get(), apiProvider.get(), config, apiConfig,
                        taskProvider.get(), actionProvider.get());
            case CONTENT:
                return new ContentApiRequest(storageProvider.get().getContext(), apiProvider.get(), apiConfig,
                        contentStorage, descriptor.getRequestBody());
            case CALLBACK:
                return new CallbackRequest(storageProvider.get().getContext(), apiProvider.get(), apiConfig,
                        descriptor.getRequestBody());
            case NOTIFY_PUSH_STATUS:
                return new PushStatusApiRequest(storageProvider.get(), apiProvider.get(), apiConfig,
                        descriptor.getRequestBody());
            default:
                // Reached only for a Type constant not handled by the cases above.
                throw new IllegalArgumentException(descriptor.type + " type is not supported");
        }
    }

    @Override
    public final CallbackRequest createCallbackRequest(@NonNull final String callback) {
        return new CallbackRequest(storageProvider.get().getContext(), apiProvider.get(), apiConfig, callback);
    }

    @Override
    public final EventsApiRequest createEventsRequest() {
        return new EventsApiRequest(storageProvider.get(), apiProvider.get(), config, apiConfig,
                taskProvider.get(), actionProvider.get());
    }
}
