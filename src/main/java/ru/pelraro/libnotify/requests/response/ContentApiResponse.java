/*
 * Wraps the content stream returned for a content API request; the response counts as valid as
 * soon as any stream is present.
 */
package ru.pelraro.libnotify.requests.response;

import java.io.InputStream;

import ru.pelraro.libnotify.requests.ContentApiRequest;
import ru.pelraro.notify.core.requests.response.ResponseBase;

public class ContentApiResponse extends ResponseBase<ContentApiRequest> {

    public InputStream content;

    @Override
    public boolean isValid() {
        return (content != null);
    }

}
