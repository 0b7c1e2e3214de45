/*
 * Response to an in-app request; its message list may be null, so readers must check it before
 * iterating.
 */
package ru.pelraro.libnotify.requests.response;

import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.requests.NotifyInAppRequest;

public class NotifyInAppResponse extends NotifyApiResponseBase<NotifyInAppRequest> {

    @Nullable
    public List<NotifyGcmMessage> inapp_messages;

}
