/*
 * Common base for notify API responses: it carries the server status, a detail status, a
 * description and the server time, and counts a response as valid only when the status is OK. Both
 * enums map wire strings through JsonName, and each adds an UNKNOWN constant that has no JsonName.
 */
package ru.pelraro.libnotify.requests.response;

import androidx.annotation.NonNull;

import ru.pelraro.libnotify.requests.NotifyApiRequestBase;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.utils.json.JsonName;

public abstract class NotifyApiResponseBase<T extends NotifyApiRequestBase> extends ResponseBase<T> {

    public Long server_time;

    public enum DetailStatus {
        @JsonName("INCORRECT_SIGNATURE")
        INCORRECT_SIGNATURE,
        @JsonName("UNDEFINED_PLATFORM")
        UNDEFINED_PLATFORM,
        @JsonName("UNDEFINED_APPLICATION")
        UNDEFINED_APPLICATION,
        @JsonName("REQUEST_ERROR")
        REQUEST_ERROR,
        UNKNOWN
    }

    public enum Status {
        @JsonName("OK")
        OK,
        @JsonName("ERROR")
        ERROR,
        @JsonName("RATELIMIT")
        RATELIMIT,
        @JsonName("NOT_ENOUGH_DATA")
        NOT_ENOUGH_DATA,
        UNKNOWN
    }

    public Status status;
    /**
     * Private and read only by toString, so it feeds logging rather than any decision.
     */
    private String description;
    public DetailStatus detail_status;

    @Override
    public boolean isValid() {
        // ERROR, RATELIMIT, NOT_ENOUGH_DATA, UNKNOWN and a null status all make the response
        // invalid.
        return (status == Status.OK);
    }

    @Override
    @NonNull
    public String toString() {
        // The label stays NotifyApiResponseBase for every subclass, and null fields print as the
        // text null.
        return "NotifyApiResponseBase{" +
                "status=" + status +
                ", description='" + description + '\'' +
                ", detail_status='" + detail_status + '\'' +
                ", server_time='" + server_time + '\'' +
                '}';
    }

}
