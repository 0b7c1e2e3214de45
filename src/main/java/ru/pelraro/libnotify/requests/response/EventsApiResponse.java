/*
 * Response type for events API requests; its factory builds a response that is already successful
 * and tied to a request, without any server reply.
 */
package ru.pelraro.libnotify.requests.response;

import androidx.annotation.NonNull;

import ru.pelraro.libnotify.requests.EventsApiRequest;

public class EventsApiResponse extends NotifyApiResponseBase<EventsApiRequest> {

    public static EventsApiResponse forRequest(@NonNull EventsApiRequest request) {
        final EventsApiResponse response = new EventsApiResponse();
        // Setting OK here makes the inherited isValid return true, so callers treat this locally
        // built response as a success.
        response.status = Status.OK;
        response.setRequest(request);
        return response;
    }

}
