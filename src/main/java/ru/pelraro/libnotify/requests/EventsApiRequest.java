/*
 * Builds the upload request for locally stored events. It turns a batch loaded from EventStorage
 * into a JSON body of client metadata followed by grouped events. execute goes through
 * performRequest, which turns an EmptyEventsException into an empty response instead of an error.
 * buildBody caches the encoded body in preparedJson and the events it covers in pendingEvents, and
 * returns the cached bytes when storage hands back that same list object. If the encoded body is
 * too large, buildBody shrinks the event query and regroups, up to MAX_ATTEMPTS times.
 * parseResponse publishes pendingEvents as uploadedEvents only when the server's response is
 * valid.
 */
package ru.pelraro.libnotify.requests;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.AppConfig;
import app.events.EventStorage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.libnotify.requests.response.EventsApiResponse;
import ru.pelraro.libnotify.storage.eventsdb.Event;
import ru.pelraro.libnotify.storage.eventsdb.EventFilter;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.storage.InstanceConfig;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.ServerException;
import ru.pelraro.notify.core.utils.json.JsonParser;

public final class EventsApiRequest extends NotifyApiRequestBase {

    /**
     * Marks the case where there is nothing to upload, so performRequest can tell it apart from
     * other client failures and return an empty response rather than throwing.
     */
    static class EmptyEventsException extends ClientException {
        EmptyEventsException() {
            super("No data for events request provided", ClientException.ClientReason.DEFAULT);
        }
    }

    private static final String TAG = "EventsApiRequest";

    /**
     * Upper bound on shrink-and-retry passes in buildBody; once this many bodies in a row are too
     * large, it gives up with a ClientException.
     */
    private static final int MAX_ATTEMPTS = 100;
    /**
     * Smallest divisor applied to the event query when the body is too large, so each retry at
     * least halves the count: a 600000-byte body gives 600000 / 500000 = 1, which is raised to 2.
     */
    private static final int CHUNK_COUNT_MIN = 2;

    /**
     * Default number of events loaded from storage per pass; the stored retry count replaces it
     * when larger.
     */
    private static final int EVENT_COUNT_TO_REQUEST = 500;

    /**
     * Default cap on events handed to EventFilter.filterEvents for grouping; the stored retry
     * count also replaces it when larger.
     */
    private static final int EVENT_COUNT_TO_UPLOAD = 200;

    /**
     * The UTF-8 encoded body must be strictly smaller than this many bytes to be returned.
     */
    private static final int MAX_REQUEST_SIZE_BYTES = 500000;

    // события, отправку которых подтвердил сервер
    public volatile List<Event> uploadedEvents;

    // подготовленное тело запроса, используется повторно, если события не изменились
    private byte[] preparedJson;

    // события, вошедшие в подготовленное тело запроса
    private List<Event> pendingEvents;

    /**
     * Source of the retry count, feature flags ("notify_use_aggregation",
     * "notify_device_id_tracking"), the user id pair and the split timestamp.
     */
    @NonNull private final ApiStorage settings;
    @NonNull private final AppConfig appInfo;
    /**
     * Supplies event lists; buildBody compares the list it returns with the previous pendingEvents
     * by identity to decide whether the cached body still applies.
     */
    @NonNull private final EventStorage eventBatcher;

    /**
     * The base class receives the broadcaster, client, listener and a ConstantRequestData named
     * "events"; the app config, API storage and event storage are kept here for building the body.
     */
    protected EventsApiRequest(@NonNull IntentBroadcaster broadcaster,
                               @NonNull ApiClient apiClient,
                               @NonNull AppConfig appInfo,
                               @NonNull InternalFactory.RequestListener requestListener,
                               @NonNull ApiStorage apiStorage,
                               @NonNull EventStorage batcher) {
        super(broadcaster, apiClient, requestListener, new ConstantRequestData("events", null));
        this.appInfo = appInfo;
        settings = apiStorage;
        eventBatcher = batcher;
    }

    /**
     * Any other exception from the base execution propagates unchanged. The cast relies on the
     * base execution returning the object that parseResponse produced, which is always an
     * EventsApiResponse.
     */
    @NonNull
    private EventsApiResponse performRequest() throws IOException, NoSuchAlgorithmException, ClientException, ServerException {
        try {
            return (EventsApiResponse) super.execute();
        } catch (EmptyEventsException e) {
            // An empty event queue is reported to the caller as a response built for this request,
            // not as a failure.
            return EventsApiResponse.forRequest(this);
        }
    }

    /**
     * Declared final so every external call goes through performRequest and cannot skip the
     * empty-queue handling.
     */
    @Override
    @NonNull
    public final ResponseBase execute() throws IOException, NoSuchAlgorithmException, ClientException, ServerException {
        return performRequest();
    }

    @Override
    @NonNull
    public final String getApiName() {
        // Matches the name passed to ConstantRequestData in the constructor.
        return "events";
    }

    @Override
    protected final String getInstancePath() {
    	// Uses the inherited instance config id; an id of "abc" gives "instance/abc/events".
    	return String.format("%s/%s/%s", "instance", storage.getId(), "events");
    }

    /**
     * Returns either the cached body or a newly built one. It throws EmptyEventsException when
     * storage has no events, IllegalArgumentException when a required metadata value is null or
     * grouping yields nothing, and ClientException when the body cannot be brought under
     * MAX_REQUEST_SIZE_BYTES.
     */
    @Override
    @Nullable
    protected final byte[] buildBody() throws ClientException {
        // May be null; when present it raises both the load size and the grouping cap, never
        // lowers them.
        Integer countToRequest = settings.getRetryCount();

        int queryToRequest = EVENT_COUNT_TO_REQUEST;
        if (countToRequest != null) {
            // A retry count of 800 gives a load size of 800; a retry count of 300 keeps the
            // default of 500.
            queryToRequest = Math.max(EVENT_COUNT_TO_REQUEST, countToRequest);
        }

        // The previous pending list is handed to loadEvents. The reuse check below is an identity
        // comparison, so cached bytes are returned only when loadEvents returns this very list
        // object.
        final List<Event> versionAtMoment = pendingEvents;
        List<Event> events = eventBatcher.loadEvents(queryToRequest, versionAtMoment);

        // With nothing loaded, the exception is caught in performRequest and becomes an empty
        // response.
        if (events.isEmpty()) {
            Logger.d(TAG, "There are no available events for upload");
            throw new EmptyEventsException();
        } else if (events == versionAtMoment && preparedJson != null) {
            Logger.v(TAG, "Use already prepared json (events (size: %d) are equal)", pendingEvents.size());
            return preparedJson;
        }

        // The cache is dropped before rebuilding. If any step below throws, the next call rebuilds
        // from scratch instead of reusing a body that no longer matches the loaded events.
        pendingEvents = null;
        preparedJson = null;

        int resultQueryToRequest;
        // No retry count gives 200; a count of 800 gives 800; a count of 150 still gives 200.
        if (countToRequest == null) {
            resultQueryToRequest = EVENT_COUNT_TO_UPLOAD;
        } else {
            resultQueryToRequest = Math.max(EVENT_COUNT_TO_UPLOAD, countToRequest);
        }

        boolean useAggregation = settings.hasProperty("notify_use_aggregation");

        Long splitTime;
        // May be null; it is passed to filterEvents as is, together with the aggregation flag.
        splitTime = settings.getLastTimestamp();

        int attemptNumber = 0;
        // Each pass regroups the current events list; the counter only advances when a body came
        // out too large.
        while (attemptNumber < MAX_ATTEMPTS) {
            Logger.v(TAG, "Query events params (to request: %d, to upload: %d, split: %s, aggregation: %s)",
                    queryToRequest, resultQueryToRequest, splitTime, useAggregation);

            // Passed to filterEvents as an output list. What it holds after a body passes the size
            // check becomes pendingEvents, and after a valid response it becomes uploadedEvents.
            final LinkedList<Event> mayCleanup = new LinkedList<>();

            // Groups are built from the loaded events, capped by resultQueryToRequest, split at
            // splitTime and aggregated when the flag is set.
            final Collection<EventFilter.EventGroup> groups = EventFilter.filterEvents(events, mayCleanup,
                    new LinkedList<Event>(), splitTime, resultQueryToRequest, useAggregation);
            // This is an unchecked exception, not a ClientException, so it escapes execute without
            // being caught by performRequest.
            if (groups.isEmpty()) {
                throw new IllegalArgumentException("Groups can't be empty");
            }

            try {
                final JSONObject body = new JSONObject();

                // Editor overrides apply only in debug mode with a non-null editor; otherwise the
                // else branch sends only the collected values.
                PreferenceEditor editor = listener.getEditor();
                boolean useEditorValues = (listener.isDebugMode() && editor != null);
                // In this branch each field first reads the editor key of the same name. A
                // non-null editor value wins; otherwise the collected value is used under the same
                // required or optional rule as the non-debug branch.
                if (useEditorValues) {
                    // значения из редактора настроек имеют приоритет над собранными
                    InstanceConfig storage = this.storage;
                    final ApiStorage settings = this.settings;
                    final AppConfig appInfo = this.appInfo;

                    // The pair's first element is the user id and its second the login time;
                    // either may be null and is then left out.
                    Pair<?, ?> userIdPair = settings.getUserIdPair();
                    userBlock:
                    {
                        if (userIdPair != null) {
                            Object userId = userIdPair.first;
                            userIdBlock:
                            {
                                // An editor "last_user_id" replaces the stored user id.
                                Object value = editor.getString("last_user_id");
                                if (value != null) {
                                    if (value == null) {
                                        break userIdBlock;
                                    }
                                    body.put("last_user_id", value);
                                    break userIdBlock;
                                }
                                if (userId != null) {
                                    body.put("last_user_id", userId);
                                }
                            }
                            Object loginTime = userIdPair.second;
                            // The cast selects the overload that takes a Long default, so a
                            // missing key yields null rather than a primitive default.
                            Object value = editor.getLong("last_user_login_time", (Long) null);
                            if (value != null) {
                                if (value == null) {
                                    break userBlock;
                                }
                                body.put("last_user_login_time", value);
                                break userBlock;
                            }
                            if (loginTime != null) {
                                body.put("last_user_login_time", loginTime);
                            }
                        } else {
                            // Without a stored user pair, the key is still always written: the
                            // editor value if set, otherwise an empty string.
                            Object value = editor.getString("last_user_id");
                            if (value == null) {
                                body.put("last_user_id", "");
                            } else if (value != null) {
                                body.put("last_user_id", value);
                            }
                        }
                    }
                    systemIdBlock:
                    {
                        // The system id is sent only when device id tracking is enabled, and is
                        // then required: a null value fails the whole body.
                        if (settings.hasProperty("notify_device_id_tracking")) {
                            String systemId = storage.getStringProperty(InstanceConfig.PropertyType.SYSTEM_ID);
                            Object value = editor.getString("system_id");
                            if (value != null) {
                                if (value == null) {
                                    Logger.e("NotifyApiRequestBase",
                                            String.format(Locale.US, "Argument %s can't be null", "system_id"));
                                    throw new IllegalArgumentException("Argument can't be null");
                                }
                                body.put("system_id", value);
                                break systemIdBlock;
                            }
                            if (systemId == null) {
                                Logger.e("NotifyApiRequestBase",
                                        String.format(Locale.US, "Argument %s can't be null", "system_id"));
                                throw new IllegalArgumentException("Argument can't be null");
                            }
                            body.put("system_id", systemId);
                        }
                    }
                    appBlock:
                    {
                        String secret;
                        Object secretValue;
                        // An application name that is null or empty switches to id-based
                        // identification: application_id and secret become required and the name
                        // is added only if not null. A non-empty name makes "application" required
                        // and the id and secret optional.
                        if (TextUtils.isEmpty(appInfo.getApplicationName())) {
                            String application = appInfo.getApplicationName();
                            applicationBlock:
                            {
                                Object value = editor.getString("application");
                                if (value != null) {
                                    if (value == null) {
                                        break applicationBlock;
                                    }
                                    body.put("application", value);
                                    break applicationBlock;
                                }
                                if (application != null) {
                                    body.put("application", application);
                                }
                            }
                            String applicationId = appInfo.applicationId;
                            applicationIdBlock:
                            {
                                Object value = editor.getString("application_id");
                                if (value != null) {
                                    if (value == null) {
                                        Logger.e("NotifyApiRequestBase",
                                                String.format(Locale.US, "Argument %s can't be null", "application_id"));
                                        throw new IllegalArgumentException("Argument can't be null");
                                    }
                                    body.put("application_id", value);
                                    break applicationIdBlock;
                                }
                                if (applicationId == null) {
                                    Logger.e("NotifyApiRequestBase",
                                            String.format(Locale.US, "Argument %s can't be null", "application_id"));
                                    throw new IllegalArgumentException("Argument can't be null");
                                }
                                body.put("application_id", applicationId);
                            }
                            // An editor secret replaces the configured one; breaking out of
                            // appBlock skips the fallback to the configured secret.
                            secret = appInfo.applicationSecret;
                            secretValue = editor.getString("secret");
                            if (secretValue != null) {
                                if (secretValue == null) {
                                    Logger.e("NotifyApiRequestBase",
                                            String.format(Locale.US, "Argument %s can't be null", "secret"));
                                    throw new IllegalArgumentException("Argument can't be null");
                                }
                                body.put("secret", secretValue);
                                break appBlock;
                            }
                            if (secret == null) {
                                Logger.e("NotifyApiRequestBase",
                                        String.format(Locale.US, "Argument %s can't be null", "secret"));
                                throw new IllegalArgumentException("Argument can't be null");
                            }
                            body.put("secret", secret);
                        } else {
                            // A non-empty application name is sent as is, or replaced by the
                            // editor value; here a null id or secret is simply left out.
                            String application = appInfo.getApplicationName();
                            requiredApplicationBlock:
                            {
                                Object value = editor.getString("application");
                                if (value != null) {
                                    if (value == null) {
                                        Logger.e("NotifyApiRequestBase",
                                                String.format(Locale.US, "Argument %s can't be null", "application"));
                                        throw new IllegalArgumentException("Argument can't be null");
                                    }
                                    body.put("application", value);
                                    break requiredApplicationBlock;
                                }
                                if (application == null) {
                                    Logger.e("NotifyApiRequestBase",
                                            String.format(Locale.US, "Argument %s can't be null", "application"));
                                    throw new IllegalArgumentException("Argument can't be null");
                                }
                                body.put("application", application);
                            }
                            String applicationId = appInfo.applicationId;
                            optionalApplicationIdBlock:
                            {
                                Object value = editor.getString("application_id");
                                if (value != null) {
                                    if (value == null) {
                                        break optionalApplicationIdBlock;
                                    }
                                    body.put("application_id", value);
                                    break optionalApplicationIdBlock;
                                }
                                if (applicationId != null) {
                                    body.put("application_id", applicationId);
                                }
                            }
                            secret = appInfo.applicationSecret;
                            secretValue = editor.getString("secret");
                            if (secretValue != null) {
                                if (secretValue != null) {
                                    body.put("secret", secretValue);
                                }
                                break appBlock;
                            }
                            if (secret != null) {
                                body.put("secret", secret);
                            }
                        }
                    }
                    // The OS version is required: a null value from both the editor and the
                    // instance config aborts the build.
                    String osVersion = storage.getStringProperty(InstanceConfig.PropertyType.OS_VERSION);
                    osVersionBlock:
                    {
                        Object value = editor.getString("os_version");
                        if (value != null) {
                            if (value == null) {
                                Logger.e("NotifyApiRequestBase",
                                        String.format(Locale.US, "Argument %s can't be null", "os_version"));
                                throw new IllegalArgumentException("Argument can't be null");
                            }
                            body.put("os_version", value);
                            break osVersionBlock;
                        }
                        if (osVersion == null) {
                            Logger.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "os_version"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        body.put("os_version", osVersion);
                    }
                    // The application version is required in the same way as the OS version.
                    String appVersion = storage.getStringProperty(InstanceConfig.PropertyType.APP_VERSION);
                    appVersionBlock:
                    {
                        Object value = editor.getString("application_version");
                        if (value != null) {
                            if (value == null) {
                                Logger.e("NotifyApiRequestBase",
                                        String.format(Locale.US, "Argument %s can't be null", "application_version"));
                                throw new IllegalArgumentException("Argument can't be null");
                            }
                            body.put("application_version", value);
                            break appVersionBlock;
                        }
                        if (appVersion == null) {
                            Logger.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "application_version"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        body.put("application_version", appVersion);
                    }
                    // The language code of the instance locale, such as "ru", unless the editor
                    // supplies one.
                    String language = storage.getLocale().getLanguage();
                    languageBlock:
                    {
                        Object value = editor.getString("language");
                        if (value != null) {
                            if (value == null) {
                                Logger.e("NotifyApiRequestBase",
                                        String.format(Locale.US, "Argument %s can't be null", "language"));
                                throw new IllegalArgumentException("Argument can't be null");
                            }
                            body.put("language", value);
                            break languageBlock;
                        }
                        if (language == null) {
                            Logger.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "language"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        body.put("language", language);
                    }
                    // The platform is "android" unless the editor supplies another value.
                    Object platform = editor.getString("platform");
                    if (platform == null) {
                        body.put("platform", "android");
                    } else {
                        if (platform == null) {
                            Logger.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "platform"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        body.put("platform", platform);
                    }
                } else {
                    // Non-debug branch: the same keys and the same required or optional rules,
                    // filled only from stored settings and config.
                    InstanceConfig storage = this.storage;
                    final ApiStorage settings = this.settings;
                    final AppConfig appInfo = this.appInfo;

                    Pair<?, ?> userIdPair = settings.getUserIdPair();
                    if (userIdPair != null) {
                        Object userId = userIdPair.first;
                        if (userId != null) {
                            body.put("last_user_id", userId);
                        }
                        Object loginTime = userIdPair.second;
                        if (loginTime != null) {
                            body.put("last_user_login_time", loginTime);
                        }
                    } else {
                        // With no stored user, an empty "last_user_id" is still sent so the key is
                        // always present.
                        body.put("last_user_id", "");
                    }
                    if (settings.hasProperty("notify_device_id_tracking")) {
                        String systemId = storage.getStringProperty(InstanceConfig.PropertyType.SYSTEM_ID);
                        if (systemId == null) {
                            Logger.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "system_id"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        body.put("system_id", systemId);
                    }
                    String secret;
                    // The same switch between name-based and id-based identification as in the
                    // debug branch.
                    if (TextUtils.isEmpty(appInfo.getApplicationName())) {
                        String application = appInfo.getApplicationName();
                        if (application != null) {
                            body.put("application", application);
                        }
                        String applicationId = appInfo.applicationId;
                        if (applicationId == null) {
                            Logger.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "application_id"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        body.put("application_id", applicationId);
                        secret = appInfo.applicationSecret;
                        if (secret == null) {
                            Logger.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "secret"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        body.put("secret", secret);
                    } else {
                        String application = appInfo.getApplicationName();
                        if (application == null) {
                            Logger.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "application"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        body.put("application", application);
                        String applicationId = appInfo.applicationId;
                        if (applicationId != null) {
                            body.put("application_id", applicationId);
                        }
                        secret = appInfo.applicationSecret;
                        if (secret != null) {
                            body.put("secret", secret);
                        }
                    }
                    String osVersion = storage.getStringProperty(InstanceConfig.PropertyType.OS_VERSION);
                    if (osVersion == null) {
                        Logger.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "os_version"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    body.put("os_version", osVersion);
                    String appVersion = storage.getStringProperty(InstanceConfig.PropertyType.APP_VERSION);
                    if (appVersion == null) {
                        Logger.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "application_version"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    body.put("application_version", appVersion);
                    String language = storage.getLocale().getLanguage();
                    if (language == null) {
                        Logger.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "language"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    body.put("language", language);
                    // The platform is fixed to "android" outside debug mode.
                    body.put("platform", "android");
                }
                // Event groups are added after all metadata keys, under "groups".
                putGroups(body, groups);

                String bodyS = body.toString();
                // The size limit is checked against UTF-8 bytes, not characters; the encoding
                // exception is wrapped as a ClientException below.
                final byte[] data = bodyS.getBytes("UTF-8");
                // The body and the events it covers are stored together so a later call can return
                // these bytes when storage hands back the same list.
                if (data.length < MAX_REQUEST_SIZE_BYTES) {
                    this.pendingEvents = mayCleanup;
                    this.preparedJson = data;

                    return preparedJson;
                }

                // тело слишком большое: уменьшаем выборку событий и пробуем снова
                queryToRequest /= Math.max((data.length / MAX_REQUEST_SIZE_BYTES), CHUNK_COUNT_MIN);

                // Worked shrink: 500 events in a 1200000-byte body gives 1200000 / 500000 = 2, so
                // 500 / 2 = 250; a 2600000-byte body gives 5, so 100. Integer division reaches 0
                // once the query is smaller than the divisor, for example 1 / 2, and then the
                // build gives up.
                if (queryToRequest == 0) {
                    throw new ClientException("Failed to adjust json size", ClientException.ClientReason.DEFAULT);
                }

                // Reloads with no previous list so a fresh, smaller batch is grouped on the next
                // pass; resultQueryToRequest is left unchanged.
                events = eventBatcher.loadEvents(queryToRequest, null);
                // Storage may have been emptied in the meantime, which is reported the same way as
                // an empty first load.
                if (events.isEmpty()) {
                    Logger.d(TAG, "There are no available events for upload");
                    throw new EmptyEventsException();
                }

                Logger.d(TAG, "Json data size: %d (max: %d, max count: %d)",
                        data.length, MAX_REQUEST_SIZE_BYTES, queryToRequest);

                // Only oversize passes count toward MAX_ATTEMPTS; every other outcome returns or
                // throws.
                attemptNumber++;
            } catch (JSONException e) {
                // JSON failures are wrapped so that callers see only ClientException from body
                // building.
                throw new ClientException(e);
            } catch (UnsupportedEncodingException e) {
                throw new ClientException(e.toString(), ClientException.ClientReason.DEFAULT);
            }
        }

        // Reached only after MAX_ATTEMPTS passes in a row produced bodies of at least
        // MAX_REQUEST_SIZE_BYTES.
        throw new ClientException("Failed to adjust json size (after all iterations)",
                ClientException.ClientReason.DEFAULT);
    }

    /**
     * Writes one JSON object per group: its session names and their count, its time interval, and
     * its events. Optional event fields are left out rather than written as null.
     */
    private static void putGroups(@NonNull final JSONObject body,
                                  @NonNull final Collection<EventFilter.EventGroup> groups) throws JSONException {
        final JSONArray jsonGroups = new JSONArray();
        // The array is attached before it is filled; JSONObject keeps the reference, so the
        // entries added later appear in the body.
        body.put("groups", jsonGroups);

        for (EventFilter.EventGroup eventGroup : groups) {
            final JSONObject jsonGroup = new JSONObject();
            jsonGroups.put(jsonGroup);

            final JSONArray jsonSessions = new JSONArray();
            // Sessions are the values of the group's sourceNames map, and session_count is the
            // number of its entries.
            for (String s : eventGroup.sourceNames.values()) { jsonSessions.put(s); }
            jsonGroup.put("sessions", jsonSessions);
            jsonGroup.put("session_count", eventGroup.sourceNames.size());

            final JSONObject jsonInterval = new JSONObject();
            jsonGroup.put("interval", jsonInterval);
            // The group's start and end times are written under "interval" as "from" and "to".
            jsonInterval.put("from", eventGroup.startTime);
            jsonInterval.put("to", eventGroup.endTime);

            final JSONArray jsonEvents = new JSONArray();
            jsonGroup.put("events", jsonEvents);

            for (Event event : eventGroup.events) {
                final JSONObject jsonEvent = new JSONObject();
                jsonEvents.put(jsonEvent);

                // The event category is sent as the event "name".
                jsonEvent.put("name", event.category);

                String eventValue = event.value;
                if (eventValue != null) { jsonEvent.put("value", eventValue); }

                Set<Event.Property> eventProperties = event.getProperties();
                // A "properties" array is written only when the set is non-empty; within it, a
                // property's name or value is left out individually when null.
                if (eventProperties != null && !eventProperties.isEmpty()) {
                    JSONArray jsonProperties = new JSONArray();

                    for (Event.Property property : event.getProperties()) {
                        JSONObject jsonProperty = new JSONObject();

                        String propertyName = property.name;
                        if (propertyName != null) {
                            jsonProperty.put("name", propertyName);
                        }

                        Object propertyValue = property.value;
                        if (propertyValue != null) {
                            jsonProperty.put("value", propertyValue);
                        }

                        jsonProperties.put(jsonProperty);
                    }

                    jsonEvent.put("properties", jsonProperties);
                }

                // Both type and storage are derived from the same flags field: internal versus
                // user, and property versus event.
                jsonEvent.put("type", (Event.isInternal(event.flags)) ? "internal" : "user");
                jsonEvent.put("storage", (Event.isProperty(event.flags)) ? "property" : "event");

                // The timestamp is sent only when positive, so a zero or negative timestamp is
                // left out.
                if (event.timestamp > 0L) { jsonEvent.put("last_ts", event.timestamp); }

                // The count is always written; sum, max and min follow only when set.
                jsonEvent.put("count", event.count);

                if (event.sum != null) { jsonEvent.put("sum", event.sum); }
                if (event.max != null) { jsonEvent.put("max", event.max); }
                if (event.min != null) { jsonEvent.put("min", event.min); }

                // Sent as "last_session" only when idPrefix is neither null nor empty.
                if (!TextUtils.isEmpty(event.idPrefix)) {
                    jsonEvent.put("last_session", event.idPrefix);
                }

                // Metadata that parses as a JSON object is nested as an object, e.g. {"a":1};
                // anything else, such as abc, falls back to the raw string.
                String metadata = event.idSuffix;
                if (!TextUtils.isEmpty(metadata)) {
                    try {
                        jsonEvent.put("metadata", new JSONObject(metadata));
                    } catch (JSONException e) {
                        jsonEvent.put("metadata", metadata);
                    }
                }
            }
        }
    }

    /**
     * Deserializes the reply into an EventsApiResponse. Only a valid response moves pendingEvents
     * into uploadedEvents, marking them as confirmed; an invalid one leaves uploadedEvents
     * unchanged.
     */
    @Override
    protected final ResponseBase parseResponse(String responseBody) {
    	final EventsApiResponse response = (EventsApiResponse) JsonParser.fromJson(responseBody, EventsApiResponse.class);
        if (response.isValid()) {
            uploadedEvents = pendingEvents;
        }
        return response;
    }
}
