/*
 * Supplies device, app and locale properties to the rest of the core and sends local broadcasts.
 * Costly or stable values (RAM size, advertising id, system id, cache folder, locale) are resolved
 * on first request and kept in volatile fields, most guarded by double-checked locking on this
 * instance. The PreferenceEditor is obtained lazily and persists the last advertising id and a
 * custom locale override. getIntegerProperty and getStringProperty map each PropertyType to the
 * same sources, and the integer variant returns null for types that have no numeric form.
 */
package ru.pelraro.notify.core.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.Logger;

public abstract class InstanceData implements IntentBroadcaster {
    private final String cacheFolderName;
    private volatile String advertisingId;
    private volatile String appVersion;
    private volatile File cacheDir;
    private volatile Locale customLocale;
    protected volatile Context context;
    private volatile Integer mRamSize;
    /**
     * Resolved through dagger.Lazy, so the store is obtained only when the advertising id or
     * locale first needs it.
     */
    protected final dagger.Lazy<PreferenceEditor> requestStorageProvider;
    private volatile String systemId;
    private volatile Boolean tablet;

    /**
     * Set once Google Play services are found missing; afterwards fetchAdvertisingId returns null
     * without querying.
     */
    private final AtomicBoolean advertisingIdBlocked = new AtomicBoolean(false);
    /**
     * Marks that the stored locale override was read, so an empty setting is not looked up again
     * on each call.
     */
    private volatile boolean customLocaleResolved = false;

    public InstanceData(@NonNull Context context, @NonNull dagger.Lazy<PreferenceEditor> requestStorage, @NonNull String cacheFolder) {
        this.context = context;
        this.cacheFolderName = cacheFolder;
        this.requestStorageProvider = requestStorage;
    }

    // Total RAM in megabytes (10^6 bytes), cached after the first query.
    private Integer getRamSizeMb() {
        // Below API 16 MemoryInfo.totalMem is unavailable, so null is returned.
        if (Build.VERSION.SDK_INT >= 16) {
            if (this.mRamSize == null) {
                synchronized (this) {
                    if (this.mRamSize == null) {
                        ActivityManager activityManager = (ActivityManager) this.context.getSystemService("activity");
                        // A missing ActivityManager returns null without caching, so the next call
                        // tries again.
                        if (activityManager == null) {
                            return null;
                        }
                        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                        activityManager.getMemoryInfo(memoryInfo);
                        // Integer division truncates: 3,987,654,321 bytes gives 3987.
                        this.mRamSize = Integer.valueOf((int) (memoryInfo.totalMem / 1000000));
                    }
                }
            }
            return this.mRamSize;
        }
        return null;
    }

    /**
     * Only non-null results are cached. A null from fetchAdvertisingId (limited tracking, missing
     * services, errors) leads to a fresh query on the next call.
     */
    private String getAdvertisingId() {
        if (this.advertisingId == null) {
            synchronized (this) {
                if (this.advertisingId == null) {
                    this.advertisingId = fetchAdvertisingId();
                }
            }
        }
        return this.advertisingId;
    }

    /**
     * The system id comes from CoreUtils once and is reused for the lifetime of this object.
     */
    private String getSystemId() {
        if (this.systemId == null) {
            synchronized (this) {
                if (this.systemId == null) {
                    this.systemId = CoreUtils.getSystemId(this.context);
                }
            }
        }
        return this.systemId;
    }

    @Nullable
    private String fetchAdvertisingId() {
        if (this.advertisingIdBlocked.get()) {
            return null;
        }
        Logger.debug("InstanceData", "getAdvertisingId - query android id");
        String message = "getAdvertisingId - unknown error";
        Exception error;
        try {
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            // Null info or a user-enabled ad tracking limit both end in null, and the stored id is
            // not returned in either case.
            if (advertisingIdInfo != null && !advertisingIdInfo.isLimitAdTrackingEnabled()) {
                // When Play services return an empty id, the last id saved under
                // instance_advertising_id is used instead.
                if (TextUtils.isEmpty(advertisingIdInfo.getId())) {
                    return this.requestStorageProvider.get().getString("instance_advertising_id");
                }
                // Saves the fresh id so it can serve as the fallback when a later query returns an
                // empty one.
                PreferenceEditor preferenceEditor = this.requestStorageProvider.get();
                preferenceEditor.putString("instance_advertising_id", advertisingIdInfo.getId());
                preferenceEditor.apply();
                return advertisingIdInfo.getId();
            }
            Logger.info("InstanceData", "getAdvertisingId - Google Play AdvertisingId usage blocked by a user");
            return null;
        } catch (GooglePlayServicesNotAvailableException e) {
            error = e;
            // Report the missing services only once; later queries return null at once.
            if (!this.advertisingIdBlocked.compareAndSet(false, true)) {
                return null;
            }
            message = "getAdvertisingId - Google Play services is not available entirely";
        } catch (GooglePlayServicesRepairableException e) {
            error = e;
            message = "getAdvertisingId - error";
        } catch (IOException e) {
            error = e;
            message = "getAdvertisingId - Unrecoverable error connecting to Google Play services (e.g.,\nthe old version of the service doesn't support getting AdvertisingId)";
        } catch (Exception e) {
            // Any other exception is logged with the generic unknown-error message.
            error = e;
        }
        // Every caught error reaches this log except a repeated missing-services error, which has
        // already returned.
        Logger.logException("InstanceData", message, error);
        return null;
    }

    @Override
    public File getCacheDir() {
        // Builds the path as the app cache dir, a slash and cacheFolderName; for example,
        // cacheFolderName "img" yields <cache>/img.
        if (this.cacheDir == null) {
            synchronized (this) {
                if (this.cacheDir == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.context.getCacheDir().getAbsolutePath());
                    sb.append("/");
                    sb.append(this.cacheFolderName);
                    File file = new File(sb.toString());
                    // A failed mkdirs is only logged; the File is still cached and returned, so
                    // callers may receive a directory that does not exist.
                    if (!file.exists() && !file.mkdirs()) {
                        Logger.error("InstanceData", "Failed to create cache folder");
                    }
                    this.cacheDir = file;
                }
            }
        }
        return this.cacheDir;
    }

    @Override
    public Integer getIntegerProperty(PropertyType propertyType) {
        int i;
        switch (propertyType) {
            // Screen sizes come from the system display metrics and are read fresh on each call,
            // not cached.
            case SCREEN_HEIGHT:
                i = Resources.getSystem().getDisplayMetrics().heightPixels;
                break;
            case SCREEN_WIDTH:
                i = Resources.getSystem().getDisplayMetrics().widthPixels;
                break;
            case RAM_SIZE:
                return getRamSizeMb();
            // These types have only a textual form here, so the integer variant reports null for
            // them.
            case APP_VERSION:
            case ADVERTISING_ID:
            case SYSTEM_ID:
            case DEVICE_NAME:
            case DEVICE_VENDOR:
            case TIME_ZONE:
            case OS_VERSION:
                return null;
            case CORE_COUNT:
                // Reported only from API 17 upward; below that the value is null.
                return Build.VERSION.SDK_INT >= 17 ? Integer.valueOf(Runtime.getRuntime().availableProcessors()) : null;
            case DEVICE_TYPE:
                // The tablet flag is computed on first use and shared with getStringProperty; it
                // maps to 1 for a tablet and 0 for a phone.
                if (this.tablet == null) {
                    this.tablet = CoreUtils.isTablet(this.context);
                }
                return Integer.valueOf(this.tablet.booleanValue() ? 1 : 0);
            default:
                // Reached only by a PropertyType constant not listed above.
                throw new IllegalArgumentException();
        }
        return Integer.valueOf(i);
    }

    @Override
    public boolean sendLocalBroadcast(@NonNull String intentName, @Nullable Map<String, String> map) {
        Intent intent = new Intent(intentName);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public String getStringProperty(PropertyType propertyType) {
        Integer value;
        switch (propertyType) {
            case ADVERTISING_ID:
                return getAdvertisingId();
            case APP_VERSION:
                if (this.appVersion == null) {
                    // The integer app version is cached as its decimal string; for example, 42
                    // becomes "42".
                    this.appVersion = Integer.toString(CoreUtils.getAppVersion(this.context));
                }
                return this.appVersion;
            case CORE_COUNT:
                // Same API 17 rule as the integer variant, converted to text; for example, 8
                // becomes "8".
                value = Build.VERSION.SDK_INT >= 17 ? Integer.valueOf(Runtime.getRuntime().availableProcessors()) : null;
                return value == null ? null : Integer.toString(value.intValue());
            case DEVICE_NAME:
                return Build.MODEL;
            case DEVICE_VENDOR:
                return Build.MANUFACTURER;
            case DEVICE_TYPE:
                if (this.tablet == null) {
                    this.tablet = CoreUtils.isTablet(this.context);
                }
                // Uses the cached flag shared with the integer variant: true gives "tablet", false
                // gives "phone".
                return this.tablet.booleanValue() ? "tablet" : "phone";
            case OS_VERSION:
                return Build.VERSION.RELEASE;
            case RAM_SIZE:
                value = getRamSizeMb();
                return value == null ? null : Integer.toString(value.intValue());
            case SCREEN_HEIGHT:
                return Integer.toString(Resources.getSystem().getDisplayMetrics().heightPixels);
            case SCREEN_WIDTH:
                return Integer.toString(Resources.getSystem().getDisplayMetrics().widthPixels);
            case SYSTEM_ID:
                return getSystemId();
            case TIME_ZONE:
                return CoreUtils.getTimeZone();
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public Locale getLocale() {
        // The override under instance_custom_locale is read until one lookup completes; after
        // that, later changes to that key are not seen by this instance.
        if (this.customLocale == null && !this.customLocaleResolved) {
            synchronized (this) {
                if (this.customLocale == null) {
                    String localeStr = this.requestStorageProvider.get().getString("instance_custom_locale");
                    // An empty or absent value leaves customLocale null, so the default locale is
                    // used.
                    if (!TextUtils.isEmpty(localeStr)) {
                        this.customLocale = CoreUtils.parseLocale(localeStr);
                    }
                }
                this.customLocaleResolved = true;
            }
        }
        if (this.customLocale == null) {
            return CoreUtils.getDefaultLocale();
        }
        return this.customLocale;
    }

    @Override
    @NonNull
    public Context getContext() {
        return this.context;
    }
}
