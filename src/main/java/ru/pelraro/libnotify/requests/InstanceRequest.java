/*
 * Builds the PUT request that sends this instance's parameters to the server at the path
 * "instance/<instance id>". The request data (push token, install referrer and time, instance
 * secret, user and device ids) is either parsed from a saved JSON payload or built from the token
 * provider and global storage, and the getters read parts of it back. buildBody gathers that data,
 * the instance property storage, global settings, the last known location, SIM data and granted
 * permissions into one JSON object, encodes it as UTF-8 and keeps the bytes in cachedBody, so
 * later calls return the same body. When the listener reports debug mode and supplies an editor,
 * each field is first read from that editor and falls back to the live value only when the editor
 * returns null. A missing required value raises IllegalArgumentException, while JSON and encoding
 * failures are rethrown as ClientException.
 */
package ru.pelraro.libnotify.requests;

import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.libnotify.requests.response.InstanceApiResponse;
import ru.pelraro.notify.core.accounts.SimCardData;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.RequestPayload;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.InstanceConfig;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.storage.LocationProvider;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.accounts.SimCardDataProvider;
import ru.pelraro.notify.core.gcm.GcmTokenProvider;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.HttpConnection;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Api request which sends instance parameters to the server.
 */
public final class InstanceRequest extends NotifyApiRequestBase {

    /**
     * Currently cached request body.
     */
    private byte[] cachedBody;

    /**
     * @param client link to {@link ApiClient API client}
     * @param info link to {@link AppConfig application info} component
     * @param accountsProvider link to accounts data provider
     * @param locationProvider link to location data provider
     * @param storage link to {@link IntentBroadcaster storage} with instance information
     * @param global link to {@link ApiStorage global storage} with API client parameters
     * @param listener api request listener
     * @param data {@link RequestPayload previously saved request data}, associated with this request
     */
    protected InstanceRequest(@NonNull final ApiClient client,
                              @NonNull final AppConfig info,
                              @NonNull final IntentBroadcaster storage,
                              @NonNull final dagger.Lazy<LocationProvider> locationProvider,
                              @NonNull final dagger.Lazy<SimCardDataProvider> accountsProvider,
                              @NonNull final ApiStorage global,
                              @NonNull final InternalFactory.RequestListener listener,
                              @NonNull final RequestPayload data) {

        // Restores a request from its saved payload by parsing the stored JSON back into
        // InstanceRequestData. The push token, referrer and other request values therefore come
        // from the earlier run, not from current providers. The four collaborators are stored only
        // after super returns.
        super(storage, client, listener, JsonParser.fromJson(data.json, InstanceRequestData.class));
        this.appInfo = info;
        this.locationProvider = locationProvider;
        this.accountsProvider = accountsProvider;
        this.settings = global;
    }

    /**
     * @param storage link to {@link IntentBroadcaster storage} with instance information
     * @param token gcm token provider for this instance
     * @param global link to {@link ApiStorage global storage} with API client parameters
     * @param listener api request listener
     */
    protected InstanceRequest(@NonNull final ApiClient client,
                              @NonNull final AppConfig info,
                              @NonNull final IntentBroadcaster storage,
                              @NonNull final dagger.Lazy<LocationProvider> locationProvider,
                              @NonNull final dagger.Lazy<SimCardDataProvider> accountsProvider,
                              @NonNull final GcmTokenProvider token,
                              @NonNull final ApiStorage global,
                              @NonNull final InternalFactory.RequestListener listener) {

        // Builds fresh request data from the device id pair, the user id pair and the current push
        // token. The plain device id is passed only when global.isEnabled() is true and is null
        // otherwise. The token is read once here, so a token that changes later does not reach
        // this request.
        super(storage, client, listener,
                new InstanceRequestData(global.getDeviceIdPair(), global.getUserIdPair(),
                        token.getToken(),
                        global.isEnabled() ? global.getDeviceId() : null));
        this.appInfo = info;
        this.locationProvider = locationProvider;
        this.accountsProvider = accountsProvider;
        this.settings = global;
    }

    /**
     * @return push token
     */
    public final String getPushToken() {
        // The cast holds because both constructors here give the base class an InstanceRequestData
        // instance.
        final InstanceRequestData request = (InstanceRequestData)requestData;
        return request.pushToken;
    }

    /**
     * @return install referrer and install timestamp, or {@code null} if neither is present
     */
    @Nullable
    public final Pair<String, Long> getInstallInfo() {
        final InstanceRequestData request = (InstanceRequestData)requestData;
        // Returns a pair when at least one half is set. For example, referrer null and timestamp
        // 1000 gives Pair(null, 1000); both null gives null rather than an empty pair.
        if (request.installTimestamp != null || request.referrer != null) {
            return new Pair<String, Long>(request.referrer, request.installTimestamp);
        } else {
            return null;
        }
    }

    /**
     * @return instance secret or {@code null}, if instance doesn't use a secret
     */
    @Nullable
    public final String getInstanceSecret() {
        final InstanceRequestData request = (InstanceRequestData)requestData;
        return request.instanceSecret;
    }

    // region Request
    @Override
    protected final ResponseBase parseResponse(final String body) {
        // The response body is parsed as InstanceApiResponse, so callers can downcast the returned
        // ResponseBase to that type.
        return JsonParser.fromJson(body, InstanceApiResponse.class);
    }

    @NonNull
    @Override
    public final String getApiName() {
        // This name also forms the first segment of the instance path built below.
        return "instance";
    }

    @Override
    protected final HttpConnection.Method getHttpMethod() {
        // PUT to a path keyed by the instance id makes the call an update of this one instance's
        // record.
        return HttpConnection.Method.PUT;
    }

    @Override
    protected final String getInstancePath() {
        // Joins the api name and the storage id with a slash; for an id "abc" the path is
        // "instance/abc". Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, "%s/%s", getApiName(), storage.getId());
    }

    @Nullable
    @Override
    protected final byte[] buildBody() throws ClientException {
        // Once a body has been built it is returned unchanged, even if settings, location or the
        // editor change later. A body is cached only after a build succeeds, so a build that
        // throws is attempted again on the next call.
        if (cachedBody != null) {
            return cachedBody;
        }

        final InstanceRequestData request = (InstanceRequestData)requestData;
        try {
            final JSONObject json = new JSONObject();

            // The editor overrides only apply when debug mode is on and an editor exists. If debug
            // mode is on but getEditor returns null, "debug_mode": 1 is still written and the
            // normal branch fills in the rest.
            final PreferenceEditor edits = listener.getEditor();
            final boolean isDebugMode = listener.isDebugMode() && edits != null;
            if (listener.isDebugMode()) {
                json.put("debug_mode", 1);
            }

            // Normal branch: every value comes from current storage, settings and providers, with
            // no editor lookups.
            if (!isDebugMode) {
                // Adds user, system, application, version, language and platform fields. It throws
                // IllegalArgumentException when a required one is null.
                addAppParams(json, storage, settings, appInfo);

                putOptional(json, "install_referrer", request.referrer);
                putOptional(json, "install_time", request.installTimestamp);
                putOptional(json, "instance_secret", request.instanceSecret);

                putOptional(json, "push_token", request.pushToken);
                // last_user_active_time is taken from the token time and config_time from the user
                // id time, as these two lines read them.
                putOptional(json, "last_user_active_time", settings.getTokenTime());

                putOptional(json, "config_time", settings.getUserIdTime());

                putOptional(json, "adv_id", storage.getStringProperty(InstanceConfig.PropertyType.ADVERTISING_ID));

                putOptional(json, "device_core_count", storage.getIntegerProperty(InstanceConfig.PropertyType.CORE_COUNT));
                putOptional(json, "device_ram_size", storage.getIntegerProperty(InstanceConfig.PropertyType.RAM_SIZE));
                putOptional(json, "device_screen_width", storage.getIntegerProperty(InstanceConfig.PropertyType.SCREEN_WIDTH));
                putOptional(json, "device_screen_height", storage.getIntegerProperty(InstanceConfig.PropertyType.SCREEN_HEIGHT));

                // Wi-Fi info, system_id and SIM data are only gathered when global settings have
                // the "notify_device_id_tracking" property.
                if (settings.hasProperty("notify_device_id_tracking")) {
                    putOptional(json, "wifi", apiClient.getWifiInfo());
                }

                putRequired(json, "device_type", storage.getStringProperty(InstanceConfig.PropertyType.DEVICE_TYPE));
                putRequired(json, "notify_sdk_version", "0.1.186-firebase-support-notify-support-v159-sdk-26");
                putRequired(json, "device_model", storage.getStringProperty(InstanceConfig.PropertyType.DEVICE_NAME));
                putRequired(json, "device_vendor", storage.getStringProperty(InstanceConfig.PropertyType.DEVICE_VENDOR));
                putRequired(json, "timezone", storage.getStringProperty(InstanceConfig.PropertyType.TIME_ZONE));
                putRequired(json, "locale", CoreUtils.getLocaleString(storage.getLocale()));

                // The capabilities field is always a one-element array, ["signature"].
                putRequired(json, "capabilities", new JSONArray(Collections.singletonList("signature")));

                // Location, SIM data and permissions are appended last, and each one is omitted
                // when its source has nothing to report.
                addLocation(json);

                addSimData(json, settings);

                addPermissions(json);
            } else {
                // values saved in the debug editor take precedence over the current ones
                final Pair<?, ?> user = settings.getUserIdPair();
                // With a known user pair, a stored last_user_id wins, otherwise the pair's first
                // value is used and the key is omitted if both are null. Without a user pair, the
                // stored id or an empty string is sent, which matches the "" that addAppParams
                // writes in the normal branch.
                if (user != null) {
                    final String storedUserId = edits.getString("last_user_id");
                    if (storedUserId != null) {
                        json.put("last_user_id", storedUserId);
                    } else if (user.first != null) {
                        json.put("last_user_id", user.first);
                    }

                    // getLong with a null default yields null when the editor has no long value,
                    // so the stored time only replaces the pair's second value when one was saved.
                    final Long storedLoginTime = edits.getLong("last_user_login_time", null);
                    if (storedLoginTime != null) {
                        json.put("last_user_login_time", storedLoginTime);
                    } else if (user.second != null) {
                        json.put("last_user_login_time", user.second);
                    }
                } else {
                    final String storedUserId = edits.getString("last_user_id");
                    if (storedUserId == null) {
                        json.put("last_user_id", "");
                    } else {
                        json.put("last_user_id", storedUserId);
                    }
                }

                // system_id is required only when tracking is enabled and the editor holds no
                // value. In that case a null system id in storage throws IllegalArgumentException
                // rather than sending the field empty.
                if (settings.hasProperty("notify_device_id_tracking")) {
                    final String systemId = storage.getStringProperty(InstanceConfig.PropertyType.SYSTEM_ID);
                    final String storedSystemId = edits.getString("system_id");
                    if (storedSystemId != null) {
                        json.put("system_id", storedSystemId);
                    } else {
                        if (systemId == null) {
                            Logger.error("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "system_id"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        json.put("system_id", systemId);
                    }
                }

                // Follows the same rules as addAppParams. When the application name is null or
                // empty, application_id and secret are required unless the editor supplies them,
                // and application is sent only if the editor or a non-null name provides it. When
                // the name is non-empty, the application name is required and the id and secret
                // are optional.
                if (TextUtils.isEmpty(appInfo.getApplicationName())) {
                    final String application = appInfo.getApplicationName();
                    final String storedApplication = edits.getString("application");
                    if (storedApplication != null) {
                        json.put("application", storedApplication);
                    } else if (application != null) {
                        json.put("application", application);
                    }

                    final String applicationId = appInfo.applicationId;
                    final String storedApplicationId = edits.getString("application_id");
                    if (storedApplicationId != null) {
                        json.put("application_id", storedApplicationId);
                    } else {
                        if (applicationId == null) {
                            Logger.error("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "application_id"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        json.put("application_id", applicationId);
                    }

                    final String secret = appInfo.applicationSecret;
                    final String storedSecret = edits.getString("secret");
                    if (storedSecret != null) {
                        json.put("secret", storedSecret);
                    } else {
                        if (secret == null) {
                            Logger.error("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "secret"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        json.put("secret", secret);
                    }
                } else {
                    final String application = appInfo.getApplicationName();
                    final String storedApplication = edits.getString("application");
                    if (storedApplication != null) {
                        json.put("application", storedApplication);
                    } else {
                        if (application == null) {
                            Logger.error("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "application"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        json.put("application", application);
                    }

                    final String applicationId = appInfo.applicationId;
                    final String storedApplicationId = edits.getString("application_id");
                    if (storedApplicationId != null) {
                        json.put("application_id", storedApplicationId);
                    } else if (applicationId != null) {
                        json.put("application_id", applicationId);
                    }

                    final String secret = appInfo.applicationSecret;
                    final String storedSecret = edits.getString("secret");
                    if (storedSecret != null) {
                        json.put("secret", storedSecret);
                    } else if (secret != null) {
                        json.put("secret", secret);
                    }
                }

                // os_version, application_version and language keep the required rule from
                // addAppParams: an editor value is used if present, otherwise a null live value
                // throws IllegalArgumentException.
                final String osVersion = storage.getStringProperty(InstanceConfig.PropertyType.OS_VERSION);
                final String storedOsVersion = edits.getString("os_version");
                if (storedOsVersion != null) {
                    json.put("os_version", storedOsVersion);
                } else {
                    if (osVersion == null) {
                        Logger.error("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "os_version"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("os_version", osVersion);
                }

                final String appVersion = storage.getStringProperty(InstanceConfig.PropertyType.APP_VERSION);
                final String storedAppVersion = edits.getString("application_version");
                if (storedAppVersion != null) {
                    json.put("application_version", storedAppVersion);
                } else {
                    if (appVersion == null) {
                        Logger.error("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "application_version"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("application_version", appVersion);
                }

                final String language = storage.getLocale().getLanguage();
                final String storedLanguage = edits.getString("language");
                if (storedLanguage != null) {
                    json.put("language", storedLanguage);
                } else {
                    if (language == null) {
                        Logger.error("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "language"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("language", language);
                }

                // The platform defaults to "android" and changes only when the editor stores
                // another value.
                final String storedPlatform = edits.getString("platform");
                if (storedPlatform == null) {
                    json.put("platform", "android");
                } else {
                    json.put("platform", storedPlatform);
                }

                // The install referrer, install time, instance secret and push token fall back to
                // the request data, so a restored request keeps sending its saved values unless
                // the editor overrides them.
                final String storedReferrer = edits.getString("install_referrer");
                if (storedReferrer != null) {
                    json.put("install_referrer", storedReferrer);
                } else if (request.referrer != null) {
                    json.put("install_referrer", request.referrer);
                }

                final Long storedInstallTime = edits.getLong("install_time", null);
                if (storedInstallTime != null) {
                    json.put("install_time", storedInstallTime);
                } else if (request.installTimestamp != null) {
                    json.put("install_time", request.installTimestamp);
                }

                final String storedInstanceSecret = edits.getString("instance_secret");
                if (storedInstanceSecret != null) {
                    json.put("instance_secret", storedInstanceSecret);
                } else if (request.instanceSecret != null) {
                    json.put("instance_secret", request.instanceSecret);
                }

                final String storedPushToken = edits.getString("push_token");
                if (storedPushToken != null) {
                    json.put("push_token", storedPushToken);
                } else if (request.pushToken != null) {
                    json.put("push_token", request.pushToken);
                }

                // The same sources as the normal branch (token time and user id time) are used
                // whenever the editor has no long stored under these keys.
                final Long activeTime = settings.getTokenTime();
                final Long storedActiveTime = edits.getLong("last_user_active_time", null);
                if (storedActiveTime != null) {
                    json.put("last_user_active_time", storedActiveTime);
                } else if (activeTime != null) {
                    json.put("last_user_active_time", activeTime);
                }

                final Long configTime = settings.getUserIdTime();
                final Long storedConfigTime = edits.getLong("config_time", null);
                if (storedConfigTime != null) {
                    json.put("config_time", storedConfigTime);
                } else if (configTime != null) {
                    json.put("config_time", configTime);
                }

                final String advId = storage.getStringProperty(InstanceConfig.PropertyType.ADVERTISING_ID);
                final String storedAdvId = edits.getString("adv_id");
                if (storedAdvId != null) {
                    json.put("adv_id", storedAdvId);
                } else if (advId != null) {
                    json.put("adv_id", advId);
                }

                // Integer device properties are optional. A stored integer wins, a live value is
                // the fallback, and the key is left out when both are null.
                final Integer coreCount = storage.getIntegerProperty(InstanceConfig.PropertyType.CORE_COUNT);
                final Integer storedCoreCount = edits.getInteger("device_core_count", null);
                if (storedCoreCount != null) {
                    json.put("device_core_count", storedCoreCount);
                } else if (coreCount != null) {
                    json.put("device_core_count", coreCount);
                }

                final Integer ramSize = storage.getIntegerProperty(InstanceConfig.PropertyType.RAM_SIZE);
                final Integer storedRamSize = edits.getInteger("device_ram_size", null);
                if (storedRamSize != null) {
                    json.put("device_ram_size", storedRamSize);
                } else if (ramSize != null) {
                    json.put("device_ram_size", ramSize);
                }

                final Integer screenWidth = storage.getIntegerProperty(InstanceConfig.PropertyType.SCREEN_WIDTH);
                final Integer storedScreenWidth = edits.getInteger("device_screen_width", null);
                if (storedScreenWidth != null) {
                    json.put("device_screen_width", storedScreenWidth);
                } else if (screenWidth != null) {
                    json.put("device_screen_width", screenWidth);
                }

                final Integer screenHeight = storage.getIntegerProperty(InstanceConfig.PropertyType.SCREEN_HEIGHT);
                final Integer storedScreenHeight = edits.getInteger("device_screen_height", null);
                if (storedScreenHeight != null) {
                    json.put("device_screen_height", storedScreenHeight);
                } else if (screenHeight != null) {
                    json.put("device_screen_height", screenHeight);
                }

                // Wi-Fi info is still gated by the tracking property, so an editor value for
                // "wifi" is ignored when tracking is off.
                if (settings.hasProperty("notify_device_id_tracking")) {
                    final String wifi = apiClient.getWifiInfo();
                    final String storedWifi = edits.getString("wifi");
                    if (storedWifi != null) {
                        json.put("wifi", storedWifi);
                    } else if (wifi != null) {
                        json.put("wifi", wifi);
                    }
                }

                // device_type stays required: without an editor value, a null property throws
                // IllegalArgumentException.
                final String deviceType = storage.getStringProperty(InstanceConfig.PropertyType.DEVICE_TYPE);
                final String storedDeviceType = edits.getString("device_type");
                if (storedDeviceType != null) {
                    json.put("device_type", storedDeviceType);
                } else {
                    if (deviceType == null) {
                        Logger.error("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "device_type"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("device_type", deviceType);
                }

                // The built-in SDK version string is sent unless the editor stores a replacement.
                final String storedSdkVersion = edits.getString("notify_sdk_version");
                if (storedSdkVersion == null) {
                    json.put("notify_sdk_version", "0.1.186-firebase-support-notify-support-v159-sdk-26");
                } else {
                    json.put("notify_sdk_version", storedSdkVersion);
                }

                // These fields are passed to putFromStorage together with the editor and the
                // expected value type, instead of being resolved inline like the fields above.
                putFromStorage(json, "device_model", storage.getStringProperty(InstanceConfig.PropertyType.DEVICE_NAME), String.class, edits);
                putFromStorage(json, "device_vendor", storage.getStringProperty(InstanceConfig.PropertyType.DEVICE_VENDOR), String.class, edits);
                putFromStorage(json, "timezone", storage.getStringProperty(InstanceConfig.PropertyType.TIME_ZONE), String.class, edits);
                putFromStorage(json, "locale", CoreUtils.getLocaleString(storage.getLocale()), String.class, edits);

                putFromStorage(json, "capabilities", new JSONArray(Collections.singletonList("signature")), JSONArray.class, edits);

                final String lat = edits.getString("latitude");
                final String lon = edits.getString("longitude");
                final String acc = edits.getString("accuracy");
                // Stored coordinates are used only when latitude, longitude and accuracy are all
                // non-empty. For example, "55.7", "37.6" and "" fall back to the live location for
                // all three, so stored and live values are never mixed. Stored values are sent as
                // JSON strings, while addLocation sends numbers.
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon) && !TextUtils.isEmpty(acc)) {
                    if (lat != null) {
                        json.put("latitude", lat);
                    }
                    putOptional(json, "longitude", lon);
                    putOptional(json, "accuracy", acc);
                } else {
                    addLocation(json);
                }

                final String operatorName = edits.getString("sim_operator_name");
                final String networkOperatorName = edits.getString("cellular_network_operator");
                final String countryCode = edits.getString("sim_country_code");
                // SIM fields follow the same all-or-nothing rule: all three stored strings must be
                // non-empty, or else addSimData supplies the live values, and only when tracking
                // is enabled.
                if (!TextUtils.isEmpty(operatorName) && !TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(networkOperatorName)) {
                    putOptional(json, "cellular_network_operator", networkOperatorName);
                    putOptional(json, "sim_operator_name", operatorName);
                    putOptional(json, "sim_country_code", countryCode);
                } else {
                    addSimData(json, settings);
                }

                // Permissions come last and may come either from a comma-separated editor value or
                // from the live permission checks.
                addCachedParams(json, edits);
            }

            // The encoding name is given as a string, which is why UnsupportedEncodingException
            // has to be handled below.
            cachedBody = json.toString().getBytes("UTF-8");
            return cachedBody;
        } catch (JSONException jsonException) {
            throw new ClientException(jsonException);
        } catch (UnsupportedEncodingException exp) {
            // The encoding failure is reported with its message text and the DEFAULT client reason
            // rather than being wrapped as the cause.
            throw new ClientException(exp.toString(), ClientException.ClientReason.DEFAULT);
        }
    }
    // endregion

    private void addPermissions(@NonNull final JSONObject json) throws JSONException {
        // Maps granted Android permissions to coarse group names, and a group counts when any one
        // of its listed permissions is held. For example, if only CAMERA and READ_SMS are granted
        // the result is ["camera", "sms"].
        final JSONArray permissions = new JSONArray();
        if (CoreUtils.hasPermission(context, "android.permission.READ_CALENDAR") || CoreUtils.hasPermission(context, "android.permission.WRITE_CALENDAR")) {
            permissions.put("calendar");
        }
        if (CoreUtils.hasPermission(context, "android.permission.CAMERA")) {
            permissions.put("camera");
        }
        if (CoreUtils.hasPermission(context, "android.permission.READ_CONTACTS") || CoreUtils.hasPermission(context, "android.permission.WRITE_CONTACTS")) {
            permissions.put("contacts");
        }
        if (CoreUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION") || CoreUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            permissions.put("location");
        }
        if (CoreUtils.hasPermission(context, "android.permission.RECORD_AUDIO")) {
            permissions.put("microphone");
        }
        if (CoreUtils.hasPermission(context, "android.permission.CALL_PHONE") || CoreUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            permissions.put("phone");
        }
        if (CoreUtils.hasPermission(context, "android.permission.READ_SMS") || CoreUtils.hasPermission(context, "android.permission.RECEIVE_SMS")) {
            permissions.put("sms");
        }
        if (CoreUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE") || CoreUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            permissions.put("storage");
        }

        // With no group granted, the has_permissions key is left out entirely rather than sent as
        // an empty array.
        if (permissions.length() != 0) {
            json.put("has_permissions", permissions);
        }
    }

    /**
     * Adds SIM operator name, SIM country code and network operator name, each only when it is
     * non-null.
     */
    private void addSimData(@NonNull final JSONObject json,
                            @NonNull final ApiStorage global) throws JSONException {
        // Without the tracking property the SIM provider is never asked, and because it is lazy it
        // is not created either.
        if (global.hasProperty("notify_device_id_tracking")) {
            final SimCardData data = this.accountsProvider.get().getSimCardData();
            // A null or empty SimCardData adds nothing, so the three keys are simply missing from
            // the body.
            if (data != null && !data.isEmpty()) {
                final String simOperatorName = data.getByType(SimCardData.SimDataType.SIM_OPERATOR_NAMES);
                if (simOperatorName != null) {
                    json.put("sim_operator_name", simOperatorName);
                }

                final String simCountryCode = data.getByType(SimCardData.SimDataType.SIM_ISO_COUNTRY_CODES);
                if (simCountryCode != null) {
                    json.put("sim_country_code", simCountryCode);
                }

                final String networkOperatorName = data.getByType(SimCardData.SimDataType.NETWORK_OPERATOR_NAMES);
                if (networkOperatorName != null) {
                    json.put("cellular_network_operator", networkOperatorName);
                }
            }
        }
    }

    /**
     * Writes the fields shared by both branches: user, system id, application identity, OS and app
     * version, language and platform. It is static and reads only its arguments, so it does not
     * depend on instance state.
     */
    private static void addAppParams(@NonNull final JSONObject json,
                            @NonNull final IntentBroadcaster storage,
                            @NonNull final ApiStorage global,
                            @NonNull final AppConfig info) throws JSONException {
        // A null user pair still sends last_user_id as an empty string. A non-null pair with both
        // halves null sends neither key.
        final Pair<?, ?> user = global.getUserIdPair();
        if (user != null) {
            if (user.first != null) {
                json.put("last_user_id", user.first);
            }
            if (user.second != null) {
                json.put("last_user_login_time", user.second);
            }
        } else {
            json.put("last_user_id", "");
        }

        // system_id is required only when tracking is enabled; otherwise it is never read.
        if (global.hasProperty("notify_device_id_tracking")) {
            final String systemId = storage.getStringProperty(InstanceConfig.PropertyType.SYSTEM_ID);
            if (systemId == null) {
                Logger.error("NotifyApiRequestBase",
                        String.format(Locale.US, "Argument %s can't be null", "system_id"));
                throw new IllegalArgumentException("Argument can't be null");
            }
            json.put("system_id", systemId);
        }

        // The required fields depend on the application name. If it is null or empty,
        // application_id and secret must both be non-null or this throws, and application is
        // written only when the name is non-null, which here means an empty string. If the name is
        // non-empty, it is required and the id and secret are added only when present.
        if (TextUtils.isEmpty(info.getApplicationName())) {
            final String application = info.getApplicationName();
            if (application != null) {
                json.put("application", application);
            }
            final String applicationId = info.applicationId;
            if (applicationId == null) {
                Logger.error("NotifyApiRequestBase",
                        String.format(Locale.US, "Argument %s can't be null", "application_id"));
                throw new IllegalArgumentException("Argument can't be null");
            }
            json.put("application_id", applicationId);
            final String secret = info.applicationSecret;
            if (secret == null) {
                Logger.error("NotifyApiRequestBase",
                        String.format(Locale.US, "Argument %s can't be null", "secret"));
                throw new IllegalArgumentException("Argument can't be null");
            }
            json.put("secret", secret);
        } else {
            final String application = info.getApplicationName();
            if (application == null) {
                Logger.error("NotifyApiRequestBase",
                        String.format(Locale.US, "Argument %s can't be null", "application"));
                throw new IllegalArgumentException("Argument can't be null");
            }
            json.put("application", application);
            final String applicationId = info.applicationId;
            if (applicationId != null) {
                json.put("application_id", applicationId);
            }
            final String secret = info.applicationSecret;
            if (secret != null) {
                json.put("secret", secret);
            }
        }

        // OS version, app version and language are always required. Each missing one is logged
        // under the "NotifyApiRequestBase" tag before IllegalArgumentException is thrown.
        final String osVersion = storage.getStringProperty(InstanceConfig.PropertyType.OS_VERSION);
        if (osVersion == null) {
            Logger.error("NotifyApiRequestBase",
                    String.format(Locale.US, "Argument %s can't be null", "os_version"));
            throw new IllegalArgumentException("Argument can't be null");
        }
        json.put("os_version", osVersion);

        final String appVersion = storage.getStringProperty(InstanceConfig.PropertyType.APP_VERSION);
        if (appVersion == null) {
            Logger.error("NotifyApiRequestBase",
                    String.format(Locale.US, "Argument %s can't be null", "application_version"));
            throw new IllegalArgumentException("Argument can't be null");
        }
        json.put("application_version", appVersion);

        final String language = storage.getLocale().getLanguage();
        if (language == null) {
            Logger.error("NotifyApiRequestBase",
                    String.format(Locale.US, "Argument %s can't be null", "language"));
            throw new IllegalArgumentException("Argument can't be null");
        }
        json.put("language", language);
        // The platform is fixed to "android" in the normal branch.
        json.put("platform", "android");
    }

    /**
     * Debug-mode permissions. An editor value of "camera,sms" is sent as ["camera", "sms"] without
     * any check against real grants. An empty or missing value falls back to the same live checks
     * as addPermissions.
     */
    private void addCachedParams(@NonNull final JSONObject json, @NonNull final PreferenceEditor edits) throws JSONException {
        final String permissions = edits.getString("has_permissions");
        if (TextUtils.isEmpty(permissions)) {
            final JSONArray array = new JSONArray();
            if (CoreUtils.hasPermission(context, "android.permission.READ_CALENDAR") || CoreUtils.hasPermission(context, "android.permission.WRITE_CALENDAR")) {
                array.put("calendar");
            }
            if (CoreUtils.hasPermission(context, "android.permission.CAMERA")) {
                array.put("camera");
            }
            if (CoreUtils.hasPermission(context, "android.permission.READ_CONTACTS") || CoreUtils.hasPermission(context, "android.permission.WRITE_CONTACTS")) {
                array.put("contacts");
            }
            if (CoreUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION") || CoreUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                array.put("location");
            }
            if (CoreUtils.hasPermission(context, "android.permission.RECORD_AUDIO")) {
                array.put("microphone");
            }
            if (CoreUtils.hasPermission(context, "android.permission.CALL_PHONE") || CoreUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                array.put("phone");
            }
            if (CoreUtils.hasPermission(context, "android.permission.READ_SMS") || CoreUtils.hasPermission(context, "android.permission.RECEIVE_SMS")) {
                array.put("sms");
            }
            if (CoreUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE") || CoreUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                array.put("storage");
            }

            if (array.length() != 0) {
                json.put("has_permissions", array);
            }
        } else {
            // String.split drops trailing empty strings, so a value made only of commas, such as
            // ",,", yields a zero-length array and reaches the throw below. A value like "a,,b"
            // keeps the empty middle entry.
            final String[] array = permissions.split(",");
            if (array.length != 0) {
                final JSONArray permissionsArray = new JSONArray();
                for (final String permission : array) {
                    permissionsArray.put(permission);
                }

                json.put("has_permissions", permissionsArray);
            } else {
                // A non-empty stored value that splits to nothing is rejected with
                // IllegalArgumentException, which buildBody does not catch.
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Adds the last known location from the lazily created provider. When getLastLocation returns
     * null, no location keys are written.
     */
    private void addLocation(@NonNull final JSONObject json) throws JSONException {
        final Location lastLocation = this.locationProvider.get().getLastLocation();
        if (lastLocation != null) {
            // The primitive getters are boxed here, so latitude, longitude and accuracy are
            // written as JSON numbers whenever a location exists.
            final Double latitude = lastLocation.getLatitude();
            if (latitude != null) {
                json.put("latitude", latitude);
            }

            final Double longitude = lastLocation.getLongitude();
            if (longitude != null) {
                json.put("longitude", longitude);
            }

            final Float accuracy = lastLocation.getAccuracy();
            if (accuracy != null) {
                json.put("accuracy", accuracy);
            }
        }
    }

    /**
     * Current location data provider.
     */
    private final dagger.Lazy<LocationProvider> locationProvider;

    /**
     * Current sim card data provider.
     */
    private final dagger.Lazy<SimCardDataProvider> accountsProvider;

    /**
     * Global client parameters.
     */
    private final ApiStorage settings;

    /**
     * Application information.
     */
    private final AppConfig appInfo;
}
