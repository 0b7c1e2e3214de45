/*
 * Push status response that adds nothing to the inherited status fields.
 */
package ru.pelraro.libnotify.requests.response;

import ru.pelraro.libnotify.requests.PushStatusApiRequest;

public class NotifyPushStatusApiResponse extends NotifyApiResponseBase<PushStatusApiRequest> {
}
