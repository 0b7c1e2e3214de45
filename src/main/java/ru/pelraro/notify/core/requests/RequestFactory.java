/*
 * Runs server requests on the worker's executor and reports each outcome on the message bus. On
 * the pool, execute runs a request and posts either a result or a failure. When a retryable
 * request fails for lack of network, keep turns it into an ActionDescriptor and appends it to the
 * JSON list stored under PENDING_KEY. refresh takes the whole list out of the settings and submits
 * every request rebuilt from it, so a request that fails again is stored again. keep and refresh
 * both lock the instance, so only one of them changes the stored list at a time.
 */
package ru.pelraro.notify.core.requests;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.api.Refreshable;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.json.JsonParseException;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Sends requests on the core worker's pool and posts the outcome on the bus:
 * SERVER_ACTION_RESULT with the response, or SERVER_ACTION_FAILURE with the request and the
 * error. A retryable request that failed for want of network is kept (as an ActionDescriptor in
 * the settings) and sent again on the next start.
 */
public final class RequestFactory implements Refreshable {

    static final String PENDING_KEY = "core_pending_requests";

    private final CoreWorkerHandler worker;
    private final ApiClient apiClient;
    private final PreferenceEditor settings;
    private final MessageBus messageBus;
    private final RequestActionFactory actions;

    RequestFactory(@NonNull CoreWorkerHandler worker, @NonNull ApiClient apiClient,
                   @NonNull PreferenceEditor settings, @NonNull MessageBus messageBus,
                   @NonNull RequestActionFactory actions) {
        this.worker = worker;
        this.apiClient = apiClient;
        this.settings = settings;
        this.messageBus = messageBus;
        this.actions = actions;
    }

    @Override
    public void refresh() {
        final List<ActionDescriptor> pending;
        // Reading and removing happen under the same lock as keep, so a descriptor appended
        // between the two steps can't be wiped by the remove without being resent.
        synchronized (this) {
            pending = readPending();
            if (pending.isEmpty()) {
                return;
            }
            // The list is cleared before resending, and commit writes that at once; requests that
            // fail again are added back by keep.
            settings.remove(PENDING_KEY).commit();
        }
        Logger.info("RequestFactory", "Resend %d stored requests", pending.size());
        for (ActionDescriptor descriptor : pending) {
            try {
                final RequestStorage request = actions.createRequest(descriptor);
                // A descriptor that createRequest can't turn into a request (null) is dropped for
                // good.
                if (request != null) {
                    submit(request);
                }
            } catch (RuntimeException e) {
                ErrorLogger.log("RequestFactory", e, "Failed to restore request %s", descriptor.type);
            }
        }
    }

    public void submit(@NonNull final RequestStorage request) {
        worker.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private void execute(RequestStorage request) {
        try {
            final ResponseBase response = request.execute();
            messageBus.post(MessageBusUtils.createMessage(BusMessageType.SERVER_ACTION_RESULT, response));
        } catch (Exception e) {
            Logger.warn("RequestFactory", "Request %s failed: %s", request.getRequestName(), e);
            // Any IOException counts as lack of network. So does a ClientException with reason
            // NO_NETWORK, which RequestStorage.execute throws when the ApiClient is disabled.
            final boolean noNetwork = e instanceof IOException || (e instanceof ClientException
                    && ((ClientException) e).getReason() == ClientException.ClientReason.NO_NETWORK);
            if (noNetwork && request.isRetryable()) {
                keep(request);
            }
            // The failure is posted in every case, whether or not the request was kept for later.
            messageBus.post(MessageBusUtils.createMessage(BusMessageType.SERVER_ACTION_FAILURE, request, e));
        }
    }

    private synchronized void keep(RequestStorage request) {
        final ActionDescriptor descriptor = actions.createDescriptor(request);
        if (descriptor == null) {
            return;
        }
        final List<ActionDescriptor> pending = readPending();
        pending.add(descriptor);
        // The whole list is rewritten and committed at once. An unreadable stored value already
        // became an empty list in readPending, so it is overwritten here.
        settings.putString(PENDING_KEY, JsonParser.toJson(new PendingRequests(pending))).commit();
    }

    private List<ActionDescriptor> readPending() {
        final String json = settings.getString(PENDING_KEY);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            return JsonParser.fromJson(json, PendingRequests.class).requests;
        } catch (JsonParseException e) {
            ErrorLogger.log("RequestFactory", e, "Dropped unreadable stored requests");
            return new ArrayList<>();
        }
    }

    private static final class PendingRequests {
        final List<ActionDescriptor> requests;

        PendingRequests(List<ActionDescriptor> requests) {
            this.requests = requests;
        }
    }
}
