/*
 * Executes one request synchronously on an OkHttp client, blocking the caller. In debug mode it
 * logs the URL and headers of the request and the status and headers of the response.
 */
package ru.pelraro.omicron.retriever;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs requests on the given client, or on its own one when none is given.
 */
public class OkHttpSource {

    private static final String TAG = "Omicron";

    private final OkHttpClient client;
    private final boolean debug;

    public OkHttpSource(@Nullable final OkHttpClient client, final boolean debug) {
        // The fallback client waits at most 5 seconds to connect and 10 seconds between reads.
        this.client = client != null ? client : new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        this.debug = debug;
    }

    @NonNull
    Response execute(@NonNull final Request request) throws IOException {
        if (debug) {
            Log.d(TAG, "request: " + request.url() + " " + request.headers());
        }
        // The returned response holds an open body that the caller has to close; RetrievalClient
        // does this with try-with-resources.
        final Response response = client.newCall(request).execute();
        if (debug) {
            Log.d(TAG, "response: " + response.code() + " " + response.headers());
        }
        return response;
    }
}
