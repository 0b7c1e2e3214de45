/*
 * Declares one creation method per API request kind. Callers supply only per-request values such
 * as a message id, callback, push-status fields or in-app timestamps, and the implementation fills
 * in the shared dependencies.
 */
package ru.pelraro.libnotify.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface NotifyRequestFactory {
    InstanceRequest createInstanceRequest();

    EventsApiRequest createEventsRequest();

    ContentApiRequest createContentRequest(@NonNull String id);

    CallbackRequest createCallbackRequest(@NonNull String callback);

    PushStatusApiRequest createPushStatusRequest(@NonNull String metadata,
                                                 @NonNull String status,
                                                 long timestamp);

    NotifyInAppRequest createInAppRequest(@Nullable List<NotifyInAppRequest.InAppTimestamp> timestamps);
}
