package ru.pelraro.omicron.retriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import ru.pelraro.omicron.OmicronData;

/**
 * Reads a config: a JSON object whose String, Number and Boolean members become the data's values;
 * members of other types (objects, arrays, null) are left out.
 */
public class ResponseParser {

    @NonNull
    OmicronData parse(final int statusCode, @Nullable final String etag, @NonNull final Map<String, String> headers,
                      @NonNull final String body) throws ParseException {
        final JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            throw new ParseException("Config is not a JSON object", e);
        }
        final OmicronData.OmicronDataBuilder builder = OmicronData.builder()
                .setStatusCode(statusCode)
                .setEtag(etag)
                .setHeaders(headers);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            final Object value = json.opt(key);
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                builder.put(key, value);
            }
        }
        return builder.build();
    }
}
