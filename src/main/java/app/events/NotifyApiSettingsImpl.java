/*
 * Keeps the notification API's server-derived settings and identity state in preferences and
 * decides when to ask the server for fresh settings through an instance request. After refresh
 * subscribes this object to the message bus and schedules repeating alarms, handleMessage reacts
 * to server results and failures, push token changes, app state, referrer and clock changes, and
 * API resets. A successful instance response promotes pending values (push token, instance secret)
 * to confirmed ones, clears echoed install info, and stores the server time difference and the
 * server's timeouts and feature flags, which the ApiStorage getters then read back. Every path
 * that requests settings follows one rule: until settings have been obtained once, requests made
 * in the first 30 seconds after construction are deferred to a single delayed handler message. The
 * settings time key, the pending and confirmed key pairs and the started flag are the state these
 * paths share.
 */
package app.events;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import ru.pelraro.libnotify.requests.InstanceRequest;
import ru.pelraro.libnotify.requests.NotifyApiRequestBase;
import ru.pelraro.libnotify.requests.ContentApiRequest;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.requests.response.InstanceApiResponse;
import ru.pelraro.libnotify.requests.response.InstanceApiResponse.Config;
import ru.pelraro.libnotify.requests.response.NotifyApiResponseBase;
import ru.pelraro.notify.core.api.AlarmReceiverProvider;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.gcm.GcmTokenProvider;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.requests.RequestSender;
import ru.pelraro.notify.core.requests.RequestStorage;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.AlarmReceiver;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.GCMTokenCheckType;
import ru.pelraro.notify.core.utils.InstallTime;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.ServerException;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusListener;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

import static ru.pelraro.notify.core.utils.components.BusMessageType.*;

/**
 * Holds no copies of stored values apart from the started flag, the construction time and the
 * lazily built NotifySettings; everything else is read from the PreferenceEditor on each call.
 */
final class NotifyApiSettingsImpl implements ApiStorage, MessageBusListener {

    /**
     * Log tag, also passed to MessageBusUtils and RequestSender so their output names this
     * component.
     */
    private static final String TAG = "NotifyApiSettings";

    // settings requests made within this time after start are postponed
    private static final long SETTINGS_UPDATE_THROTTLE_TIMEOUT = 30000L;
    /**
     * 86,400,000 ms is 24 hours. A last settings time older than this makes the periodic,
     * date-change and startup checks request settings again, and refresh uses it as the alarm
     * period when the server never sent its own.
     */
    private static final long DEFAULT_SETTINGS_TIMEOUT = 86400000L;

    /**
     * Keys named pending hold values not yet confirmed by a successful instance response; the
     * response handler promotes them (push token, instance secret) or clears them (referrer,
     * install time).
     */
    private static final String NOTIFY_LAST_SENT_PUSH_TOKEN_KEY = "notify_last_sent_push_token";
    private static final String NOTIFY_PENDING_PUSH_TOKEN_KEY = "notify_pending_push_token";
    /**
     * Server time minus local time in ms, set from each instance response with a positive
     * server_time and added by toServerTime and computeDelay.
     */
    private static final String NOTIFY_SERVER_DIFF_KEY = "notify_server_diff";
    private static final String NOTIFY_UPLOAD_EVENTS_TIMEOUT_KEY = "notify_upload_events_timeout";
    private static final String NOTIFY_USER_ID_KEY = "notify_user_id";
    private static final String NOTIFY_USER_LOGIN_TIME_KEY = "notify_user_login_time";
    /**
     * Delay in ms that setUserId waits before the one-shot token refresh; 30,000 is used when the
     * server never sent one.
     */
    private static final String NOTIFY_GCM_REGISTRATION_DELAY_AFTER_USERID_DROP = "notify_gcm_registration_delay_after_userid_drop";
    /**
     * Local wall-clock time of the last successful instance response; while it is absent the
     * startup throttle applies to settings requests.
     */
    private static final String NOTIFY_SETTINGS_TIME_KEY = "notify_settings_time";
    /**
     * Server-given period of the repeating settings alarm, reused by refresh to time the first
     * alarm after a restart.
     */
    private static final String NOTIFY_SETTINGS_TIMEOUT_KEY = "notify_settings_timeout";
    private static final String NOTIFY_REFRESH_PUSH_TOKEN_TIMEOUT_KEY = "notify_refresh_push_token_timeout";
    private static final String NOTIFY_INAPP_FORCE_FETCH_TIMEOUT_KEY = "notify_inapp_force_fetch_timeout";
    private static final String NOTIFY_PENDING_REFERRER_KEY = "notify_pending_referrer";
    private static final String NOTIFY_PENDING_INSTALL_TIME_KEY = "notify_pending_install_time";
    private static final String NOTIFY_INSTANCE_SECRET_KEY = "notify_instance_secret";
    private static final String NOTIFY_PENDING_INSTANCE_SECRET_KEY = "notify_pending_instance_secret";
    private static final String NOTIFY_USER_ACTIVE_TIME_KEY = "notify_user_active_time";
    private static final String NOTIFY_EVENTS_SPLIT_INTERVAL_KEY = "notify_event_split_interval";
    private static final String NOTIFY_CONTENT_TIMEOUT_KEY = "notify_content_timeout";
    private static final String NOTIFY_INAPP_LAST_FETCH_KEY = "notify_inapp_last_fetch";
    private static final String NOTIFY_MAX_EVENTS_PER_UPLOAD_KEY = "notify_max_events_per_upload";
    private static final String NOTIFY_CONFIG_SERVER_TIMESTAMP_KEY = "notify_config_server_timestamp";
    private static final String NOTIFY_INAPP_FETCH_TIMEOUT_KEY = "notify_inapp_fetch_timeout";
    private static final String NOTIFY_INAPP_GLOBAL_SHOW_TIMEOUT_KEY = "notify_inapp_global_show_timeout";
    private static final String NOTIFY_INAPP_LAST_SHOW_KEY = "notify_inapp_last_show";
    /**
     * Marker written after the missing-services event is sent; API_RESET does not remove it.
     */
    private static final String NOTIFY_NO_GCM_SERVICE_SENT_KEY = "notify_no_gcm_service_sent";
    private static final String NOTIFY_DEVICE_ID_TRACKING_KEY = "notify_device_id_tracking";
    private static final String NOTIFY_UPLOAD_EVENTS_KEY = "notify_upload_events";
    private static final String NOTIFY_SAVE_EVENTS_KEY = "notify_save_events";
    private static final String NOTIFY_USE_AGGREGATION_KEY = "notify_use_aggregation";
    private static final String NOTIFY_USE_KEEP_TOAST_KEY = "notify_keep_toast";
    private static final String NOTIFY_USE_KEEP_ACTIVITY_KEY = "notify_keep_activity";
    private static final String NOTIFY_USE_RESTORE_CONTENT_KEY = "notify_restore_content";
    private static final String NOTIFY_USE_INAPP_KEY = "notify_use_inapp";
    private static final String NOTIFY_RESTRICT_BACKGROUND_OPTIMIZATION_KEY = "notify_restrict_background_optimization";
    /**
     * Extra name and action of the local broadcast that checkPushToken sends when it first sees a
     * new token.
     */
    private static final String NOTIFY_PUSH_TOKEN_KEY = "push_token";
    private static final String NOTIFY_TOKEN_CHANGED_ACTION = "ru.pelraro.libnotify.push_token";
    private static final String INSTALL_REFERRER_KEY = "install_referrer";
    /**
     * Extra put on token refresh alarms telling the receiver whether the check is periodic or a
     * single run.
     */
    private static final String GCM_TOKEN_CHECK_TYPE_KEY = "gcm_token_check_type";

    private final MessageBus messageBus;
    private final CoreWorkerHandler workerHandler;
    /**
     * Each dagger.Lazy builds its dependency on the first get, so constructing this object
     * resolves none of them.
     */
    private final dagger.Lazy<IntentBroadcaster> broadcasterProvider;
    private final dagger.Lazy<EventStorage> eventStorageProvider;
    private final dagger.Lazy<RequestFactory> requestFactoryProvider;
    private final dagger.Lazy<NotifyRequestFactory> notifyRequestFactoryProvider;
    private final dagger.Lazy<PreferenceEditor> storageProvider;
    private final dagger.Lazy<Context> contextProvider;
    private final dagger.Lazy<AlarmReceiverProvider> alarmReceiverProvider;
    private final dagger.Lazy<GcmTokenProvider> gcmTokenProvider;
    /**
     * Monotonic reference taken at construction; the throttle measures elapsed ms from here, so
     * wall-clock changes do not affect it.
     */
    private final long startTimeNanos = System.nanoTime();

    /**
     * Set by refresh or by the first ACTIVITY_STARTED message, whichever comes first, so the
     * first-launch check runs at most once per instance.
     */
    private boolean started = false;

    /**
     * DoubleCheck.lazy creates NotifySettings on first use and returns that same instance
     * afterwards, wrapping the preference editor obtained at that moment.
     */
    private final dagger.Lazy<NotifySettings> settingsProvider = dagger.internal.DoubleCheck.lazy(new javax.inject.Provider<NotifySettings>() {
        @Override
        public NotifySettings get() {
            return new NotifySettings(storageProvider.get());
        }
    });

    /**
     * Only stores the providers; this class subscribes itself to the bus and schedules its alarms
     * in refresh, not here.
     */
    NotifyApiSettingsImpl(@NonNull MessageBus messageBus, @NonNull CoreWorkerHandler handler,
                          @NonNull dagger.Lazy<EventStorage> eventStorageProvider,
                          @NonNull dagger.Lazy<IntentBroadcaster> broadcasterProvider,
                          @NonNull dagger.Lazy<AlarmReceiverProvider> alarmReceiverProvider,
                          @NonNull dagger.Lazy<RequestFactory> requestFactoryProvider,
                          @NonNull dagger.Lazy<NotifyRequestFactory> notifyRequestFactoryProvider,
                          @NonNull dagger.Lazy<PreferenceEditor> storageProvider,
                          @NonNull dagger.Lazy<Context> contextProvider,
                          @NonNull dagger.Lazy<GcmTokenProvider> gcmTokenProvider) {
        this.messageBus = messageBus;
        workerHandler = handler;
        this.eventStorageProvider = eventStorageProvider;
        this.broadcasterProvider = broadcasterProvider;
        this.requestFactoryProvider = requestFactoryProvider;
        this.notifyRequestFactoryProvider = notifyRequestFactoryProvider;
        this.storageProvider = storageProvider;
        this.alarmReceiverProvider = alarmReceiverProvider;
        this.gcmTokenProvider = gcmTokenProvider;
        this.contextProvider = contextProvider;
    }

    /**
     * Returns true when the message was handled here, and false for unknown types and for cases it
     * declines, such as a valid non-instance response, an empty referrer or a date change shortly
     * after a settings check.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final boolean handleMessage(@NonNull final Message msg) {
        PreferenceEditor preferenceEditor;
        BusMessageType messageType = MessageBusUtils.getMessageType(msg, TAG);
        switch (messageType) {
            case SERVER_ACTION_RESULT: {
                // The response object travels as the message argument and is read back by its
                // type.
                final ResponseBase response = MessageBusUtils.getArg(msg, ResponseBase.class);
                // Valid responses update stored state; invalid ones only trigger recovery requests
                // and error events.
                if (response.isValid()) {
                    Logger.debug(TAG, "Server action (%s) result: %s", response.getRequest().getRequestName(), response);
                    // Only instance responses carry settings, so any other valid response falls to
                    // the return false below.
                    if (response instanceof InstanceApiResponse) {
                        InstanceApiResponse instance = (InstanceApiResponse) response;
                        // The apply at the end of this branch persists the writes made through
                        // edit.
                        final PreferenceEditor edit = storageProvider.get();

                        // server_time is kept as is for getUserIdTime and further down is also
                        // turned into the server-local difference.
                        Long serverTime = instance.server_time;
                        if (serverTime != null) {
                            edit.putLong(NOTIFY_CONFIG_SERVER_TIMESTAMP_KEY, serverTime);
                        }

                        // The install info is what the request itself sent. Pending referrer and
                        // install time are cleared only when they still equal those values, so a
                        // referrer or time that changed while the request was in flight stays
                        // pending for the next request.
                        Pair<String, Long> install = ((InstanceRequest) instance.getRequest()).getInstallInfo();
                        if (install != null) {
                            String value = edit.getString(NOTIFY_PENDING_REFERRER_KEY);
                            if (install.first != null && value != null && TextUtils.equals(install.first, value)) {
                                edit.remove(NOTIFY_PENDING_REFERRER_KEY);
                            }
                            Long installTime = edit.getLong(NOTIFY_PENDING_INSTALL_TIME_KEY, null);
                            if (installTime != null && install.second != null && installTime.longValue() == install.second) {
                                edit.remove(NOTIFY_PENDING_INSTALL_TIME_KEY);
                            }
                        }

                        // The token comes from the request, not the response. Once the server
                        // accepted it, it becomes the last sent token and the pending copy is
                        // dropped, which makes checkPushToken stop reporting a change.
                        String token = instance.getRequest().getPushToken();
                        if (!TextUtils.isEmpty(token)) {
                            edit.putString(NOTIFY_LAST_SENT_PUSH_TOKEN_KEY, token);
                            edit.remove(NOTIFY_PENDING_PUSH_TOKEN_KEY);
                        }

                        // Recording this time ends the startup throttle and restarts the 24-hour
                        // staleness window used by the periodic, date-change and refresh checks.
                        edit.putLong(NOTIFY_SETTINGS_TIME_KEY, System.currentTimeMillis());

                        // The secret goes through the same promotion: the value the request
                        // carried becomes the confirmed secret, so isEnabled returns false from
                        // then on.
                        final String secret = instance.getRequest().getInstanceSecret();
                        if (!TextUtils.isEmpty(secret)) {
                            edit.putString(NOTIFY_INSTANCE_SECRET_KEY, secret);
                            edit.remove(NOTIFY_PENDING_INSTANCE_SECRET_KEY);
                        }

                        // A positive server timeout reschedules the repeating settings alarm at
                        // once and is saved so that refresh can reuse it after a restart. A zero,
                        // negative or missing timeout leaves the current alarm as it is.
                        Long timeout = instance.config != null ? Config.getUpdateTimeout(instance.config) : null;
                        if (timeout != null && timeout > 0) {
                            final AlarmReceiver.AlarmBuilder builder = alarmReceiverProvider.get().getAlarmReceiver();
                            builder.setAction(NOTIFY_API_SETTINGS_PERIODIC_UPDATE.name());
                            builder.setRepeating(true);
                            builder.setTimeout(timeout);
                            builder.schedule();

                            edit.putLong(NOTIFY_SETTINGS_TIMEOUT_KEY, timeout);
                        }

                        // These integers, like the content timeout below, are stored whenever
                        // present, zero and negative values included, unlike the values that are
                        // checked for being positive.
                        Integer gcmDelay = instance.config != null ? Config.getGcmDelayAfterSignout(instance.config) : null;
                        if (gcmDelay != null) {
                            edit.putInt(NOTIFY_GCM_REGISTRATION_DELAY_AFTER_USERID_DROP, gcmDelay);
                        }

                        Integer refreshPushTokenPeriod = instance.config != null ? Config.getRefreshPushTokenTimeout(instance.config) : null;
                        if (refreshPushTokenPeriod != null) {
                            edit.putInt(NOTIFY_REFRESH_PUSH_TOKEN_TIMEOUT_KEY, refreshPushTokenPeriod);
                        }

                        // Example: server_time 1,000,500 with a local clock of 1,000,000 stores a
                        // difference of 500, so toServerTime(2,000) later returns 2,500. A
                        // non-positive server_time keeps the old difference and only logs an
                        // error.
                        if (serverTime != null) {
                            final long serverTimeMultiplied = serverTime;
                            long nowMillis = System.currentTimeMillis();
                            boolean isSet = true;
                            if (serverTimeMultiplied > 0) {
                                storageProvider.get().putLong(NOTIFY_SERVER_DIFF_KEY, serverTimeMultiplied - nowMillis);
                            } else {
                                isSet = false;
                            }
                            if (!isSet) {
                                Logger.error(TAG, "Failed to set server time: %s", serverTime);
                            }
                        }

                        // Read back by getCount, which falls back to one hour.
                        Integer contentTimeout = instance.config != null ? Config.getNotifyContentTimeout(instance.config) : null;
                        if (contentTimeout != null) {
                            edit.putInt(NOTIFY_CONTENT_TIMEOUT_KEY, contentTimeout);
                        }

                        // Each flag maps the server integer to true only for 1, to false for any
                        // other number, and to null when the config or the field is missing;
                        // NotifySettings.setFeature decides what null means.
                        NotifySettings settings = settingsProvider.get();
                        settings.setFeature(NOTIFY_UPLOAD_EVENTS_KEY,
                                instance.config != null && Config.getUploadEvents(instance.config) != null ? Config.getUploadEvents(instance.config) == 1 : null);
                        settings.setFeature(NOTIFY_SAVE_EVENTS_KEY,
                                instance.config != null && Config.getSavePermanentEvents(instance.config) != null ? Config.getSavePermanentEvents(instance.config) == 1 : null);
                        settings.setFeature(NOTIFY_USE_AGGREGATION_KEY,
                                instance.config != null && Config.getUseAggregation(instance.config) != null ? Config.getUseAggregation(instance.config) == 1 : null);
                        settings.setFeature(NOTIFY_USE_KEEP_TOAST_KEY,
                                instance.config != null && Config.getUseKeepToast(instance.config) != null ? Config.getUseKeepToast(instance.config) == 1 : null);
                        settings.setFeature(NOTIFY_USE_KEEP_ACTIVITY_KEY,
                                instance.config != null && Config.getUseKeepActivity(instance.config) != null ? Config.getUseKeepActivity(instance.config) == 1 : null);
                        settings.setFeature(NOTIFY_USE_RESTORE_CONTENT_KEY,
                                instance.config != null && Config.getUseRestoreContent(instance.config) != null ? Config.getUseRestoreContent(instance.config) == 1 : null);
                        settings.setFeature(NOTIFY_USE_INAPP_KEY,
                                instance.config != null && Config.getUseInapp(instance.config) != null ? Config.getUseInapp(instance.config) == 1 : null);
                        settings.setFeature(NOTIFY_RESTRICT_BACKGROUND_OPTIMIZATION_KEY,
                                instance.config != null && Config.getRestrictBackgroundOptimization(instance.config) != null ? Config.getRestrictBackgroundOptimization(instance.config) == 1 : null);

                        // The values below are saved only when positive, so a zero or negative
                        // value from the server leaves the earlier value in place.
                        preferenceEditor = storageProvider.get();
                        Long uploadEventsTimeout = instance.config != null ? Config.getUploadEventsTimeout(instance.config) : null;
                        if (uploadEventsTimeout != null && uploadEventsTimeout > 0) {
                            preferenceEditor.putLong(NOTIFY_UPLOAD_EVENTS_TIMEOUT_KEY, uploadEventsTimeout);
                        }

                        Integer maxEventsPerUpload = instance.config != null ? Config.getMaxEventsPerUpload(instance.config) : null;
                        if (maxEventsPerUpload != null && maxEventsPerUpload > 0) {
                            preferenceEditor.putInt(NOTIFY_MAX_EVENTS_PER_UPLOAD_KEY, maxEventsPerUpload);
                        }

                        Long eventsSplitInterval = instance.config != null ? Config.getEventsSplitInterval(instance.config) : null;
                        if (eventsSplitInterval != null && eventsSplitInterval > 0) {
                            preferenceEditor.putLong(NOTIFY_EVENTS_SPLIT_INTERVAL_KEY, eventsSplitInterval);
                        }

                        preferenceEditor = storageProvider.get();

                        // In-app timeouts: getInAppShowTimeout reads the global show timeout,
                        // isRegistered reads the fetch timeout, and refresh uses the force fetch
                        // timeout for the in-app alarm.
                        Long inappGlobalShowTimeout =
                                instance.config != null && Config.getInappGlobalShowTimeout(instance.config) != null ? Config.getInappGlobalShowTimeout(instance.config) :
                                        null;
                        if (inappGlobalShowTimeout != null && inappGlobalShowTimeout > 0) {
                            preferenceEditor.putLong(NOTIFY_INAPP_GLOBAL_SHOW_TIMEOUT_KEY, inappGlobalShowTimeout);
                        }

                        Long inappFetchTimeout =
                                instance.config != null && Config.getInappFetchTimeout(instance.config) != null ? Config.getInappFetchTimeout(instance.config) : null;
                        if (inappFetchTimeout != null && inappFetchTimeout > 0) {
                            preferenceEditor.putLong(NOTIFY_INAPP_FETCH_TIMEOUT_KEY, inappFetchTimeout);
                        }

                        Long inappForceFetchTimeout =
                                instance.config != null && Config.getInappForceFetchTimeout(instance.config) != null ? Config.getInappForceFetchTimeout(instance.config) :
                                        null;
                        if (inappForceFetchTimeout != null && inappForceFetchTimeout > 0) {
                            preferenceEditor.putLong(NOTIFY_INAPP_FORCE_FETCH_TIMEOUT_KEY, inappForceFetchTimeout);
                        }

                        // One asynchronous apply covers the whole instance response.
                        edit.apply();
                    } else {
                        // A valid response of another type is left unhandled.
                        return false;
                    }
                } else {
                    // Failed responses are logged with the request name before any recovery.
                    Logger.error(TAG, "Server action (%s) error: %s", response.getRequest().getRequestName(), response);
                    if (response instanceof NotifyApiResponseBase) {
                        NotifyApiResponseBase instance = (NotifyApiResponseBase) response;
                        // An ERROR with UNDEFINED_APPLICATION is treated as recoverable, and
                        // settings are requested again through the throttled path.
                        boolean isInstanceRecoverableError =
                                instance.status == NotifyApiResponseBase.Status.ERROR
                                        && instance.detail_status == NotifyApiResponseBase.DetailStatus.UNDEFINED_APPLICATION;
                        if (isInstanceRecoverableError) {
                            //noinspection ConstantConditions
                            if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
                                long delay = (System.nanoTime() - startTimeNanos) / 1000000;
                                if (delay > 0 && delay <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                                    final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delay;
                                    Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                                    final Handler handler = workerHandler.getCallbacks();
                                    handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                                    handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
                                } else {
                                    // Outside the throttle window the instance request goes out
                                    // immediately.
                                    RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                                }
                            } else {
                                RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                            }
                        }
                        // Missing statuses are normalized to UNKNOWN before the checks below and
                        // before they appear in the ResponseError event value.
                        if (instance.status == null) {
                            instance.status = NotifyApiResponseBase.Status.UNKNOWN;
                        }
                        if (instance.status == NotifyApiResponseBase.Status.ERROR) {
                            if (instance.detail_status == null) {
                                instance.detail_status = NotifyApiResponseBase.DetailStatus.UNKNOWN;
                            }
                            // On an incorrect signature, other bus listeners are told first. The
                            // confirmed secret is then dropped and a new random one saved as
                            // pending with a synchronous commit, the generation is reported, and
                            // settings are requested again.
                            if (instance.detail_status == NotifyApiResponseBase.DetailStatus.INCORRECT_SIGNATURE) {
                                Logger.error(TAG, "Found incorrect signature!");
                                messageBus.post(MessageBusUtils.createMessage(NOTIFY_INCORRECT_SIGNATURE, (Object) null));

                                String newValue = UUID.randomUUID().toString();
                                preferenceEditor = storageProvider.get();
                                preferenceEditor.remove(NOTIFY_INSTANCE_SECRET_KEY);
                                preferenceEditor.putString(NOTIFY_PENDING_INSTANCE_SECRET_KEY, newValue);
                                preferenceEditor.commit();
                                Logger.debug(TAG, "Generated new instance secret");

                                eventStorageProvider.get().sendEvent("NotifyInstanceSecretGenerate", null, null, null, 1);

                                //noinspection ConstantConditions
                                if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
                                    long delay = (System.nanoTime() - startTimeNanos) / 1000000;
                                    if (delay > 0 && delay <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                                        final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delay;
                                        Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                                        final Handler handler = workerHandler.getCallbacks();
                                        handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                                        handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
                                    } else {
                                        RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                                    }
                                } else {
                                    RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                                }
                            }
                        }
                        // Reported for every invalid NotifyApiResponseBase, recoverable or not.
                        // The value joins the API name, status and detail status with underscores;
                        // a detail status left null because the status was not ERROR prints as
                        // null.
                        eventStorageProvider.get().sendEvent("ResponseError",
                                String.format(Locale.US, "%s_%s_%s", ((NotifyApiRequestBase) (instance.getRequest())).getApiName(), instance.status, instance.detail_status),
                                null, null, 5);
                    }
                }
                // Invalid responses are always reported as handled, including ones that are not
                // NotifyApiResponseBase.
                return true;
            }
            case SERVER_ACTION_FAILURE: {
                // Argument 0 is the failed request and argument 1 the cause.
                final RequestStorage storage = MessageBusUtils.getArg(msg, RequestStorage.class, 0);
                final Throwable throwable = MessageBusUtils.getArg(msg, Throwable.class, 1);
                Logger.error(TAG, throwable, "Server action (%s) failure", storage);
                // Only notify API and content requests are handled; failures of any other request
                // return false.
                boolean isInstanceRequest = storage instanceof NotifyApiRequestBase;
                boolean isContentRequest = storage instanceof ContentApiRequest;

                if (isInstanceRequest || isContentRequest) {
                    // I/O errors send no event but still count as handled.
                    if (throwable instanceof IOException) {
                        // do nothing
                    } else if (throwable instanceof ServerException) {
                        final ServerException serverException = (ServerException) throwable;
                        // Example: a ServerException with code 503 gives a value of the API name
                        // followed by _503.
                        String eventName = String.format(Locale.US, "%s_%d", storage.getApiName(), serverException.getCode());
                        eventStorageProvider.get().sendEvent("ResponseHttpError", eventName, null, null, 1);
                    } else {
                        // Any other throwable is described by its toString text.
                        String eventName = String.format(Locale.US, "%s_%s", storage.getApiName(), throwable);
                        eventStorageProvider.get().sendEvent("ResponseFailure", eventName, null, null, 1);
                    }
                    return true;
                }

                return false;
            }
            case GCM_TOKEN_UPDATED: {
                // Settings are requested only when checkPushToken reports a token the server has
                // not yet confirmed; the message counts as handled either way.
                if (checkPushToken()) {
                    //noinspection ConstantConditions
                    if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
                        long delay = (System.nanoTime() - startTimeNanos) / 1000000;
                        if (delay > 0 && delay <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                            final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delay;
                            Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                            final Handler handler = workerHandler.getCallbacks();
                            handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                            handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
                        } else {
                            RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                        }
                    } else {
                        RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                    }
                }
                return true;
            }
            case GCM_TOKEN_UPDATE_FAILED: {
                Exception exception = MessageBusUtils.getArg(msg, Exception.class, 0);
                // Argument 1 says whether token retries were given up; when true, a second event
                // marks the final failure.
                boolean isGiveUp = MessageBusUtils.getArg(msg, Boolean.class, 1);
                Logger.error(TAG, exception, "Gcm token obtain failure");
                eventStorageProvider.get().sendEvent("GcmTokenFailure", exception, null, null, 1);
                if (isGiveUp) {
                    eventStorageProvider.get().sendEvent("GcmTokenFailureMaxAttempt", null, null, null, 1);
                }
                return true;
            }
            case GCM_NO_GOOGLE_PLAY_SERVICES_INSTALLED: {
                // The missing-services event is sent only while the marker is absent; the current
                // time is then stored under the marker and committed.
                final String error = MessageBusUtils.getArg(msg, String.class);
                final PreferenceEditor edit = storageProvider.get();
                if (edit.getString(NOTIFY_NO_GCM_SERVICE_SENT_KEY) == null) {
                    eventStorageProvider.get().sendEvent("GpServicesNotAvailable", error, null, null, 1);
                    edit.putLong(NOTIFY_NO_GCM_SERVICE_SENT_KEY, System.currentTimeMillis());
                    edit.commit();
                }
                return true;
            }
            case APP_STATE_TRACKER_STATE_CHANGED: {
                // Only transitions to the foreground update the last active time, which is stored
                // in server time through computeDelay.
                AppSession session = MessageBusUtils.getArg(msg, AppSession.class);
                if (session.foreground) {
                    preferenceEditor = storageProvider.get();
                    long nowMillis = System.currentTimeMillis();
                    preferenceEditor.putLong(NOTIFY_USER_ACTIVE_TIME_KEY, computeDelay(nowMillis));
                    preferenceEditor.commit();
                }
                return true;
            }
            case APP_STATE_TRACKER_ACTIVITY_STARTED: {
                // First-launch check, shared with refresh through the started flag. A missing
                // active time marks the first launch since install or since API_RESET.
                if (!started) {
                    started = true;
                    preferenceEditor = storageProvider.get();
                    //noinspection ConstantConditions
                    if (preferenceEditor.getLong(NOTIFY_USER_ACTIVE_TIME_KEY, null) == null) {
                        long nowMillis = System.currentTimeMillis();

                        // Install time and referrer come from CoreUtils, given the current time.
                        InstallTime install = CoreUtils.getInstallTime(contextProvider.get(), nowMillis);
                        EventStorage eventStorage = eventStorageProvider.get();
                        boolean isApp = eventStorage instanceof EventManager;
                        // Only EventManager can send the event with the install time as its
                        // timestamp. Any other EventStorage gets the event without a time, and an
                        // error with a new RuntimeException is logged.
                        if (isApp) {
                            ((EventManager) eventStorage).sendEvent("AppFirstLaunch", install.getReferrer(), install.getTime());
                        } else {
                            eventStorage.sendEvent("AppFirstLaunch", install.getReferrer(), null, null, 1);
                            ErrorLogger.log(TAG, new RuntimeException(), "Not support custom event manager for send event with timestamp");
                        }

                        // Both stored times are converted to server time. The install time stays
                        // pending until an instance response echoes it back.
                        nowMillis = System.currentTimeMillis();
                        preferenceEditor.putLong(NOTIFY_USER_ACTIVE_TIME_KEY, computeDelay(nowMillis));
                        long currentMillis = install.getTime();
                        preferenceEditor.putLong(NOTIFY_PENDING_INSTALL_TIME_KEY, computeDelay(currentMillis));
                        preferenceEditor.commit();
                    }
                }
                return true;
            }
            // Drops tokens, settings times, the server difference, the user id, the active time
            // and the server-given limits. It then cancels the three alarms refresh schedules and
            // calls clear on NotifySettings. Instance secrets, pending referrer and install time,
            // in-app show and fetch times, the token refresh period, the signout delay and the
            // missing-services marker are kept.
            case API_RESET: {
                preferenceEditor = storageProvider.get();
                preferenceEditor.remove(NOTIFY_PENDING_PUSH_TOKEN_KEY);
                preferenceEditor.remove(NOTIFY_LAST_SENT_PUSH_TOKEN_KEY);
                preferenceEditor.remove(NOTIFY_SETTINGS_TIME_KEY);
                preferenceEditor.remove(NOTIFY_SETTINGS_TIMEOUT_KEY);
                preferenceEditor.remove(NOTIFY_SERVER_DIFF_KEY);
                preferenceEditor.remove(NOTIFY_UPLOAD_EVENTS_TIMEOUT_KEY);
                preferenceEditor.remove(NOTIFY_MAX_EVENTS_PER_UPLOAD_KEY);
                preferenceEditor.remove(NOTIFY_EVENTS_SPLIT_INTERVAL_KEY);
                preferenceEditor.remove(NOTIFY_CONFIG_SERVER_TIMESTAMP_KEY);
                preferenceEditor.remove(NOTIFY_USER_ID_KEY);
                preferenceEditor.remove(NOTIFY_USER_ACTIVE_TIME_KEY);
                preferenceEditor.remove(NOTIFY_USER_LOGIN_TIME_KEY);
                preferenceEditor.remove(NOTIFY_CONTENT_TIMEOUT_KEY);
                preferenceEditor.remove(NOTIFY_INAPP_GLOBAL_SHOW_TIMEOUT_KEY);
                preferenceEditor.remove(NOTIFY_INAPP_FETCH_TIMEOUT_KEY);
                preferenceEditor.remove(NOTIFY_INAPP_FORCE_FETCH_TIMEOUT_KEY);
                preferenceEditor.apply();

                // Each builder gets only the action before cancel, the same actions refresh
                // schedules.
                final AlarmReceiver.AlarmBuilder periodicBuilder = alarmReceiverProvider.get().getAlarmReceiver();
                periodicBuilder.setAction(NOTIFY_API_SETTINGS_PERIODIC_UPDATE.name());
                periodicBuilder.cancel();

                final AlarmReceiver.AlarmBuilder tokenBuilder = alarmReceiverProvider.get().getAlarmReceiver();
                tokenBuilder.setAction(GCM_REFRESH_TOKEN.name());
                tokenBuilder.cancel();

                final AlarmReceiver.AlarmBuilder settingsBuilder = alarmReceiverProvider.get().getAlarmReceiver();
                settingsBuilder.setAction(NOTIFY_INAPP_FETCH_DATA.name());
                settingsBuilder.cancel();

                settingsProvider.get().clear();
                return true;
            }
            case INSTALL_REFERRER_RECEIVED: {
                // The referrer event is sent even when the value is empty. Only a non-empty
                // referrer is kept as pending and triggers a settings request.
                String value = MessageBusUtils.getArg(msg, Bundle.class).getString(INSTALL_REFERRER_KEY);
                eventStorageProvider.get().sendEvent("InstallReferrer", value, null, null, 1);
                if (!TextUtils.isEmpty(value)) {
                    preferenceEditor = storageProvider.get();
                    preferenceEditor.putString(NOTIFY_PENDING_REFERRER_KEY, value);
                    preferenceEditor.apply();

                    // The same throttle as elsewhere, with the immediate send expressed through a
                    // flag.
                    boolean fetchSettingsNow = false;
                    if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
                        long delay = (System.nanoTime() - startTimeNanos) / 1000000;
                        if (delay > 0 && delay <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                            final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delay;
                            Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                            final Handler handler = workerHandler.getCallbacks();
                            handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                            handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
                        } else {
                            fetchSettingsNow = true;
                        }
                    } else {
                        fetchSettingsNow = true;
                    }
                    if (fetchSettingsNow) {
                        RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                    }
                    return true;
                }
                // An empty or missing referrer leaves the message unhandled after the event is
                // sent.
                return false;
            }
            // A time zone change or an explicit update request always asks for settings, limited
            // only by the startup throttle.
            case API_TIME_ZONE_CHANGED:
            case NOTIFY_API_SETTINGS_UPDATE_NOW: {
                //noinspection ConstantConditions
                if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
                    long delay = (System.nanoTime() - startTimeNanos) / 1000000;
                    if (delay > 0 && delay <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                        final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delay;
                        Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                        final Handler handler = workerHandler.getCallbacks();
                        handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                        handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
                    } else {
                        RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                    }
                } else {
                    RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                }
                return true;
            }
            case NOTIFY_API_SETTINGS_PERIODIC_UPDATE: {
                //noinspection ConstantConditions
                Long elapsed = storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null);
                if (elapsed != null) {
                    elapsed = System.currentTimeMillis() - elapsed;
                    // A negative elapsed time means the clock moved back, so it is treated as if
                    // no settings time were stored.
                    if (elapsed < 0) {
                        elapsed = null;
                    }
                }
                Logger.debug(TAG, "elapsed time since the last settings check %s", elapsed);
                if (elapsed != null && elapsed < DEFAULT_SETTINGS_TIMEOUT) {
                    // nothing do here
                } else {
                    //noinspection ConstantConditions
                    if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
                        long delay = (System.nanoTime() - startTimeNanos) / 1000000;
                        if (delay > 0 && delay <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                            final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delay;
                            Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                            final Handler handler = workerHandler.getCallbacks();
                            handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                            handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
                        } else {
                            RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                        }
                    } else {
                        RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                    }
                }
                return true;
            }
            // The deferred request from the throttle. By the time it fires the 30,000 ms window
            // has normally passed, so the request is sent; if it still arrives inside the window,
            // it reposts itself for the remaining time.
            case NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED: {
                //noinspection ConstantConditions
                if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
                    long delay = (System.nanoTime() - startTimeNanos) / 1000000;
                    if (delay > 0 && delay <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                        final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delay;
                        Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                        final Handler handler = workerHandler.getCallbacks();
                        handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                        handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
                    } else {
                        RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                    }
                } else {
                    RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                }
                return true;
            }
            // Same staleness test as the periodic update, but a recent check returns false instead
            // of true.
            case API_DATE_TIME_CHANGED: {
                //noinspection ConstantConditions
                Long elapsed = storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null);
                if (elapsed != null) {
                    elapsed = System.currentTimeMillis() - elapsed;
                    if (elapsed < 0) {
                        elapsed = null;
                    }
                }
                Logger.debug(TAG, "elapsed time since the last settings check %s", elapsed);
                if (elapsed != null && elapsed < DEFAULT_SETTINGS_TIMEOUT) {
                    return false;
                } else {
                    //noinspection ConstantConditions
                    if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
                        long delay = (System.nanoTime() - startTimeNanos) / 1000000;
                        if (delay > 0 && delay <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                            final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delay;
                            Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                            final Handler handler = workerHandler.getCallbacks();
                            handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                            handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
                        } else {
                            RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                        }
                    } else {
                        RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                    }
                }
                return true;
            }
        }
        // Message types not listed above are left unhandled.
        return false;
    }

    /**
     * Adds the stored server difference; until an instance response has set one, the time is
     * returned unchanged.
     */
    @Override
    public final long toServerTime(long time) {
        Long serverDiff = storageProvider.get().getLong(NOTIFY_SERVER_DIFF_KEY, null);
        if (serverDiff == null) {
            return time;
        }
        return time + serverDiff;
    }

    @Override
    @NonNull
    public final String getDeviceId() {
        // Prefers the pending secret over the confirmed one. With neither stored, a random UUID is
        // generated, saved as pending with a synchronous commit and reported as an event, so later
        // calls return that same value.
        String value = storageProvider.get().getString(NOTIFY_PENDING_INSTANCE_SECRET_KEY);
        if (value == null) {
            value = storageProvider.get().getString(NOTIFY_INSTANCE_SECRET_KEY);
        }
        if (value == null) {
            value = UUID.randomUUID().toString();
            PreferenceEditor preferenceEditor = storageProvider.get();
            preferenceEditor.remove(NOTIFY_INSTANCE_SECRET_KEY);
            preferenceEditor.putString(NOTIFY_PENDING_INSTANCE_SECRET_KEY, value);
            preferenceEditor.commit();
            Logger.debug(TAG, "Generated new instance secret");
            eventStorageProvider.get().sendEvent("NotifyInstanceSecretGenerate", null, null, null, 1);
        }
        return value;
    }

    /**
     * Returns the pending referrer and install time; null only when both are absent, otherwise
     * either part may be null.
     */
    @Override
    @Nullable
    public final Pair<String, Long> getDeviceIdPair() {
        PreferenceEditor preferenceEditor = storageProvider.get();
        String referrer = preferenceEditor.getString(NOTIFY_PENDING_REFERRER_KEY);
        //noinspection ConstantConditions
        Long time = preferenceEditor.getLong(NOTIFY_PENDING_INSTALL_TIME_KEY, null);
        //noinspection ConstantConditions
        if (referrer == null && time == null) {
            return null;
        } else {
            return new Pair<>(referrer, time);
        }
    }

    @Nullable
    @Override
    public final Pair<String, Long> getUserIdPair() {
        // Locked on this like the update in setUserId, so the id and login time are read as the
        // pair written together.
        synchronized (this) {
            String id = storageProvider.get().getString(NOTIFY_USER_ID_KEY);
            // No user id gives null; with an id, the login time may still be null.
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            //noinspection ConstantConditions
            Long time = storageProvider.get().getLong(NOTIFY_USER_LOGIN_TIME_KEY, null);
            return new Pair<>(id, time);
        }
    }

    /**
     * Returns the server_time stored from the last instance response, or null when none has been
     * stored or after API_RESET.
     */
    @Override
    @Nullable
    public final Long getUserIdTime() {
        //noinspection ConstantConditions
        return storageProvider.get().getLong(NOTIFY_CONFIG_SERVER_TIMESTAMP_KEY, null);
    }

    /**
     * Returns the last foreground time in server time, or null before the first launch is recorded
     * or after API_RESET.
     */
    @Override
    @Nullable
    public final Long getTokenTime() {
        //noinspection ConstantConditions
        return storageProvider.get().getLong(NOTIFY_USER_ACTIVE_TIME_KEY, null);
    }

    /**
     * True only while no confirmed instance secret is stored: before a successful instance
     * response has carried one, and again after an incorrect-signature error removes it.
     */
    @Override
    public final boolean isEnabled() {
        return storageProvider.get().getString(NOTIFY_INSTANCE_SECRET_KEY) == null;
    }

    /**
     * Tells whether less than max ms have passed since min, a server time. Negative arguments give
     * false, and a zero in either argument gives true.
     */
    @Override
    public final boolean isInRange(long min, long max) {
        if (min < 0 || max < 0) {
            return false;
        }
        if (min == 0 || max == 0) {
            return true;
        }

        long now = System.currentTimeMillis();
        Long elapsed = null;
        if (min > 0) {
            // the given time is in server time, convert it back to local time
            Long serverDiff = storageProvider.get().getLong(NOTIFY_SERVER_DIFF_KEY, null);
            elapsed = now - (serverDiff != null ? min - serverDiff : min);
        }

        if (elapsed != null) {
            return elapsed < max;
        } else {
            return false;
        }
    }

    /**
     * Defaults to 0 when no show has been recorded by saveInAppShowTime.
     */
    @Override
    @NonNull
    public final Long getInAppLastShowTime() {
        //noinspection ConstantConditions
        return storageProvider.get().getLong(NOTIFY_INAPP_LAST_SHOW_KEY, 0L);
    }

    /**
     * Defaults to 300,000 ms (five minutes) until the server sends a positive value.
     */
    @Override
    @NonNull
    public final Long getInAppShowTimeout() {
        //noinspection ConstantConditions
        return storageProvider.get().getLong(NOTIFY_INAPP_GLOBAL_SHOW_TIMEOUT_KEY, 300000L);
    }

    @Override
    @NonNull
    public final Integer getCount() {
        // Returns the server content timeout, falling back to 3,600,000 ms (one hour); the null
        // check also covers an editor returning null despite the default.
        PreferenceEditor preferenceEditor = storageProvider.get();
        Integer defaultTimeout = 3600000;
        Integer timeout = preferenceEditor.getInteger(NOTIFY_CONTENT_TIMEOUT_KEY, defaultTimeout);
        if (timeout == null) {
            return defaultTimeout;
        }
        return timeout;
    }

    @Override
    public final boolean isRegistered() {
        // True when an in-app fetch is due: more than the fetch timeout (one hour by default) has
        // passed since the fetch time recorded by reset, or the clock went back. With no fetch
        // recorded the last fetch is 0, so elapsed is the whole current time and the result is
        // true.
        PreferenceEditor preferenceEditor = storageProvider.get();
        //noinspection ConstantConditions
        long timeout = preferenceEditor.getLong(NOTIFY_INAPP_FETCH_TIMEOUT_KEY, 3600000L);
        //noinspection ConstantConditions
        long lastFetch = preferenceEditor.getLong(NOTIFY_INAPP_LAST_FETCH_KEY, 0L);
        long elapsed = System.currentTimeMillis() - lastFetch;
        return (elapsed < 0 || elapsed > timeout);
    }

    /**
     * Returns the server's events split interval, or null if it never sent a positive one or after
     * API_RESET.
     */
    @Override
    @Nullable
    public final Long getLastTimestamp() {
        //noinspection ConstantConditions
        return storageProvider.get().getLong(NOTIFY_EVENTS_SPLIT_INTERVAL_KEY, null);
    }

    /**
     * Returns the server's upload events timeout, null until a positive one is received.
     */
    @Override
    @Nullable
    public final Long getTimestamp() {
        //noinspection ConstantConditions
        return storageProvider.get().getLong(NOTIFY_UPLOAD_EVENTS_TIMEOUT_KEY, null);
    }

    /**
     * Returns the server's maximum events per upload, null until a positive one is received.
     */
    @Override
    @Nullable
    public final Integer getRetryCount() {
        //noinspection ConstantConditions
        return storageProvider.get().getInteger(NOTIFY_MAX_EVENTS_PER_UPLOAD_KEY, null);
    }

    /**
     * Delegates to the shared NotifySettings flags, which the instance response and
     * setDeviceIdTracking fill.
     */
    @Override
    public final boolean hasProperty(@NonNull final String key) {
        return settingsProvider.get().isFeatureEnabled(key);
    }

    @Override
    public final void refresh() {
        // Subscribes to the fourteen message types handled above, so handleMessage receives
        // nothing before this runs. It then schedules the three repeating alarms, decides whether
        // settings must be fetched now, and runs the first-launch check.
        messageBus.subscribe(Arrays.asList(
                APP_STATE_TRACKER_STATE_CHANGED,
                APP_STATE_TRACKER_ACTIVITY_STARTED,
                API_DATE_TIME_CHANGED,
                API_TIME_ZONE_CHANGED,
                INSTALL_REFERRER_RECEIVED,
                NOTIFY_API_SETTINGS_PERIODIC_UPDATE,
                NOTIFY_API_SETTINGS_UPDATE_NOW,
                NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED,
                SERVER_ACTION_RESULT,
                SERVER_ACTION_FAILURE,
                GCM_TOKEN_UPDATED,
                GCM_TOKEN_UPDATE_FAILED,
                GCM_NO_GOOGLE_PLAY_SERVICES_INSTALLED,
                API_RESET
        ), this);

        // register a repeating task for periodic obtain notify settings
        final AlarmReceiver.AlarmBuilder periodicBuilder = alarmReceiverProvider.get().getAlarmReceiver();
        // The repeating settings alarm uses the same action that the instance response reschedules
        // and API_RESET cancels.
        periodicBuilder.setAction(NOTIFY_API_SETTINGS_PERIODIC_UPDATE.name());
        periodicBuilder.setRepeating(true);
        long settingsTimeout;
        //noinspection ConstantConditions
        Long timeout = storageProvider.get().getLong(NOTIFY_SETTINGS_TIMEOUT_KEY, null);
        // The first period subtracts the time since the last success but never drops below
        // 43,200,000 ms (12 hours). A 48-hour period with 10 hours elapsed gives 38 hours; a
        // 24-hour period with 14 hours elapsed gives 10 hours, which is raised to 12. If elapsed
        // is unknown or not below the period, the full period is used.
        if (timeout != null && timeout > 0) {
            settingsTimeout = timeout;

            //noinspection ConstantConditions
            Long elapsed = storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null);
            if (elapsed != null) {
                elapsed = System.currentTimeMillis() - elapsed;
                if (elapsed < 0) {
                    elapsed = null;
                }
            }
            if (elapsed != null && elapsed > 0 && settingsTimeout > elapsed) {
                settingsTimeout -= elapsed;
                if (settingsTimeout <= 43200000L) {
                    settingsTimeout = 43200000L;
                }
            }
            Logger.debug(TAG, "timeout for the next settings check %d", settingsTimeout);
        } else {
            Logger.debug(TAG, "use default timeout for settings check");
            settingsTimeout = DEFAULT_SETTINGS_TIMEOUT;
        }
        periodicBuilder.setTimeout(settingsTimeout);
        periodicBuilder.schedule();

        final AlarmReceiver.AlarmBuilder tokenBuilder = alarmReceiverProvider.get().getAlarmReceiver();
        // Repeating token check of PERIODIC type, delayed by the server's refresh period or 12
        // hours by default.
        tokenBuilder.setAction(GCM_REFRESH_TOKEN.name());
        tokenBuilder.putExtra(GCM_TOKEN_CHECK_TYPE_KEY, GCMTokenCheckType.PERIODIC.name());
        tokenBuilder.setRepeating(true);
        //noinspection ConstantConditions
        tokenBuilder.setDelay(storageProvider.get().getInteger(NOTIFY_REFRESH_PUSH_TOKEN_TIMEOUT_KEY, 43200000));
        tokenBuilder.schedule();

        final AlarmReceiver.AlarmBuilder settingsBuilder = alarmReceiverProvider.get().getAlarmReceiver();
        // In-app data alarm with the server's force fetch timeout, or 172,800,000 ms (48 hours) by
        // default.
        settingsBuilder.setAction(NOTIFY_INAPP_FETCH_DATA.name());
        settingsBuilder.setRepeating(true);
        settingsBuilder.setTimeout(storageProvider.get().getLong(NOTIFY_INAPP_FORCE_FETCH_TIMEOUT_KEY, 172800000L));
        settingsBuilder.schedule();

        PreferenceEditor preferenceEditor = storageProvider.get();
        // The same pending install info that getDeviceIdPair returns; if any is present, settings
        // are fetched.
        String referrer = preferenceEditor.getString(NOTIFY_PENDING_REFERRER_KEY);
        //noinspection ConstantConditions
        Long time = preferenceEditor.getLong(NOTIFY_PENDING_INSTALL_TIME_KEY, null);
        final Pair<String, Long> install;
        //noinspection ConstantConditions
        if (referrer == null && time == null) {
            install = null;
        } else {
            install = new Pair<>(referrer, time);
        }

        //noinspection ConstantConditions
        Long elapsed = storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null);
        if (elapsed != null) {
            elapsed = System.currentTimeMillis() - elapsed;
            if (elapsed < 0) {
                elapsed = null;
            }
        }
        Logger.debug(TAG, "elapsed time since the last settings check %s", elapsed);
        // Order matters here: checkPushToken, which broadcasts and stores a pending token, runs
        // only when the last settings are less than 24 hours old. A missing confirmed secret or
        // pending install info also forces a request.
        boolean needObtainSettings = elapsed == null || elapsed >= DEFAULT_SETTINGS_TIMEOUT
                || checkPushToken() || storageProvider.get().getString(NOTIFY_INSTANCE_SECRET_KEY) == null || install != null;
        if (!needObtainSettings) {
            // nothing do here
        } else {
            boolean isPushEnabled = gcmTokenProvider.get().isAvailable();
            // Even when settings are needed, the request is made only if push tokens are available
            // or install info is pending.
            if (isPushEnabled || install != null) {
                //noinspection ConstantConditions
                if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
                    long delay = (System.nanoTime() - startTimeNanos) / 1000000;
                    if (delay > 0 && delay <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                        final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delay;
                        Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                        final Handler handler = workerHandler.getCallbacks();
                        handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                        handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
                    } else {
                        RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                    }
                } else {
                    RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
                }
            }
        }

        // The same first-launch check as ACTIVITY_STARTED; the shared flag lets only one of the
        // two run it.
        if (!started) {
            started = true;
            preferenceEditor = storageProvider.get();
            //noinspection ConstantConditions
            if (preferenceEditor.getLong(NOTIFY_USER_ACTIVE_TIME_KEY, null) == null) {
                long now = System.currentTimeMillis();
                InstallTime install2 = CoreUtils.getInstallTime(contextProvider.get(), now);
                EventStorage eventStorage = eventStorageProvider.get();
                boolean isApp = eventStorage instanceof EventManager;
                if (isApp) {
                    ((EventManager) eventStorage).sendEvent("AppFirstLaunch", install2.getReferrer(), install2.getTime());
                } else {
                    eventStorage.sendEvent("AppFirstLaunch", install2.getReferrer(), null, null, 1);
                    ErrorLogger.log(TAG, new RuntimeException(), "Not support custom event manager for send event with timestamp");
                }

                now = System.currentTimeMillis();
                preferenceEditor.putLong(NOTIFY_USER_ACTIVE_TIME_KEY, computeDelay(now));
                long currentMillis = install2.getTime();
                preferenceEditor.putLong(NOTIFY_PENDING_INSTALL_TIME_KEY, computeDelay(currentMillis));
                preferenceEditor.commit();
            }
        }
    }

    @Override
    public final void setDeviceIdTracking(boolean trackingEnabled) {
        // Stores the tracking flag, applies the preferences, and reports the choice as an event.
        settingsProvider.get().setFeature(NOTIFY_DEVICE_ID_TRACKING_KEY, trackingEnabled);
        storageProvider.get().apply();
        eventStorageProvider.get().sendEvent("DeviceTracking", trackingEnabled, null, null, 3);
        Logger.warning(TAG, "Allow to track device ids: %s", trackingEnabled);
    }

    @Override
    public final void reset() {
        // Records the current local time as the last in-app fetch, so isRegistered returns false
        // until the fetch timeout passes again.
        PreferenceEditor preferenceEditor = storageProvider.get();
        long nowMillis = System.currentTimeMillis();
        preferenceEditor.putLong(NOTIFY_INAPP_LAST_FETCH_KEY, nowMillis);
    }

    @Override
    public final void setUserId(@Nullable String userId) {
        PreferenceEditor preferenceEditor = storageProvider.get();
        String oldId = preferenceEditor.getString(NOTIFY_USER_ID_KEY);
        // TextUtils.equals treats two nulls as equal but null and an empty string as different, so
        // clearing an absent id with an empty string still goes on.
        if (TextUtils.equals(oldId, userId)) {
            Logger.warning(TAG, "User id is equal to the previous one");
            return;
        }
        Logger.debug(TAG, "User id changed from %s to %s", oldId, userId);
        synchronized (this) {
            // An empty id removes both the id and the login time; otherwise the login time is
            // stored in server time.
            if (TextUtils.isEmpty(userId)) {
                preferenceEditor.remove(NOTIFY_USER_ID_KEY);
                preferenceEditor.remove(NOTIFY_USER_LOGIN_TIME_KEY);
            } else {
                preferenceEditor.putString(NOTIFY_USER_ID_KEY, userId);
                long nowMillis = System.currentTimeMillis();
                //noinspection ConstantConditions
                preferenceEditor.putLong(NOTIFY_USER_LOGIN_TIME_KEY, computeDelay(nowMillis));
            }
        }

        // Falls back to 30,000 ms when the server sent no signout delay.
        Integer delay = storageProvider.get().getInteger(NOTIFY_GCM_REGISTRATION_DELAY_AFTER_USERID_DROP, null);
        if (delay == null) {
            delay = 30000;
        }
        // Listeners receive the old and the new id; then a ONCE token check is scheduled after the
        // delay.
        messageBus.post(MessageBusUtils.createMessage(NOTIFY_API_CHANGE_USER_ID, new Object[]{oldId, userId}));
        final AlarmReceiver.AlarmBuilder builder = alarmReceiverProvider.get().getAlarmReceiver();
        builder.setAction(GCM_REFRESH_TOKEN.name());
        builder.putExtra(GCM_TOKEN_CHECK_TYPE_KEY, GCMTokenCheckType.ONCE.name());
        builder.setDelay(delay);
        builder.schedule();
        builder.schedule();

        // Persists the id change made above.
        preferenceEditor.apply();

        //noinspection ConstantConditions
        if (storageProvider.get().getLong(NOTIFY_SETTINGS_TIME_KEY, null) == null) {
            long delayMillis = (System.nanoTime() - startTimeNanos) / 1000000;
            if (delayMillis > 0 && delayMillis <= SETTINGS_UPDATE_THROTTLE_TIMEOUT) {
                final long throttleDelay = SETTINGS_UPDATE_THROTTLE_TIMEOUT - delayMillis;
                Logger.debug(TAG, "update settings will be executed after %s delay", throttleDelay);
                final Handler handler = workerHandler.getCallbacks();
                handler.removeMessages(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal());
                handler.sendEmptyMessageDelayed(NOTIFY_API_SETTINGS_UPDATE_FIRST_TIME_THROTTLED.ordinal(), throttleDelay);
            } else {
                RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
            }
        } else {
            RequestSender.send(TAG, requestFactoryProvider.get(), notifyRequestFactoryProvider.get().createInstanceRequest());
        }
    }

    @Override
    public final void saveInAppShowTime() {
        // Stored in local time, unlike the login and active times, which are converted to server
        // time.
        PreferenceEditor preferenceEditor = storageProvider.get();
        long nowMillis = System.currentTimeMillis();
        preferenceEditor.putLong(NOTIFY_INAPP_LAST_SHOW_KEY, nowMillis);
    }

    public long computeDelay(long time) {
        // Converts a local time to server time with the same arithmetic as toServerTime; with a
        // difference of -200, 5,000 becomes 4,800.
        Long serverDiff = storageProvider.get().getLong(NOTIFY_SERVER_DIFF_KEY, null);
        //noinspection ConstantConditions
        return serverDiff != null ? time + serverDiff : time;
    }

    /**
     * @return True if the push token differs from the last one sent to the server.
     * False if there is no push token or the push token has not changed.
     */
    private boolean checkPushToken() {
        // Compared against the token the server last confirmed.
        String currentPushToken = storageProvider.get().getString(NOTIFY_LAST_SENT_PUSH_TOKEN_KEY);
        String actualPushToken = gcmTokenProvider.get().getToken();
        // An empty current token returns false and reports a Drop event on every such call.
        if (TextUtils.isEmpty(actualPushToken)) {
            eventStorageProvider.get().sendEvent("PushTokenChanged", "Drop", null, null, 1);
            Logger.warning(TAG, "push token is empty now");
            return false;
        }
        // A token the server already confirmed needs no request.
        if (TextUtils.equals(currentPushToken, actualPushToken)) {
            Logger.debug(TAG, "push token is equal to the previous one");
            return false;
        }

        // A token that differs from the pending one is new: it is broadcast locally, saved as
        // pending with commit, and reported as New when no token was confirmed before, or as
        // Change otherwise.
        final boolean notSentPushToken =
                !TextUtils.equals(storageProvider.get().getString(NOTIFY_PENDING_PUSH_TOKEN_KEY), actualPushToken);
        if (notSentPushToken) {
            Logger.debug(TAG, "push token changed since the last reported value");
            final Map<String, String> extras = new HashMap<>();
            extras.put(NOTIFY_PUSH_TOKEN_KEY, gcmTokenProvider.get().getToken());
            broadcasterProvider.get().sendLocalBroadcast(NOTIFY_TOKEN_CHANGED_ACTION, extras);

            PreferenceEditor preferenceEditor = storageProvider.get();
            preferenceEditor.putString(NOTIFY_PENDING_PUSH_TOKEN_KEY, actualPushToken);
            preferenceEditor.commit();

            eventStorageProvider.get().sendEvent("PushTokenChanged",
                    TextUtils.isEmpty(currentPushToken) ? "New" : "Change", null, null, 1);

            return true;
        } else {
            // A token equal to the pending one still returns true, so an unconfirmed token keeps
            // causing settings requests until a response confirms it.
            Logger.debug(TAG, "push token didn't changed since the last reported value");
            return true;
        }
    }
}
