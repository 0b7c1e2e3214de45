/*
 * Gathers the notify core's helpers for hashing, device and install facts, locales and colours,
 * plus one instance method that makes session ids. All three hashes share one digest routine,
 * which encodes the text as UTF-8 and writes lower-case hex. getManifestValue, getAppVersion,
 * getInstallTime and resolveColor catch their lookup failures and return null, 0 or the given time
 * instead. getSystemId is synchronized, so two first-time callers on different threads store and
 * get the same id.
 */
package ru.pelraro.notify.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Helpers of the notify core. An instance (one per core component) hands out session ids.
 */
public class CoreUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** A new random id for a session. */
    @NonNull
    public String createSessionId() {
        return UUID.randomUUID().toString();
    }

    private static String digest(String algorithm, String value) {
        try {
            final byte[] bytes = MessageDigest.getInstance(algorithm).digest(value.getBytes(UTF_8));
            final StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints as "ff" and not as a
                // sign-extended value. At two digits per byte, SHA-256 gives 64 characters and MD5
                // gives 32.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-256, so this is not expected. The
            // exception is thrown unchecked so that callers need no handling.
            throw new IllegalStateException(e);
        }
    }

    /** SHA-256 of the text as lower-case hex; null stays null. */
    @Nullable
    public static String hash(@Nullable String value) {
        return value == null ? null : digest("SHA-256", value);
    }

    /** A file-name-safe key (MD5 hex) for a cache entry. */
    @NonNull
    public static String hashKey(@NonNull String key) {
        return digest("MD5", key);
    }

    /** The signature of a request: SHA-256 hex of the signed text. */
    @NonNull
    public static String sign(@NonNull String text) {
        return digest("SHA-256", text);
    }

    public static int compare(long a, long b) {
        // Gives the same order as Long.compare: compare(3, 7) is -1 and compare(7, 7) is 0.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @NonNull
    public static File getStorageDir(@NonNull Context context) {
        return context.getFilesDir();
    }

    @Nullable
    public static String getManifestValue(@NonNull Context context, @NonNull String key) {
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app whose manifest has no meta-data has a null metaData bundle, and that case
            // answers null just like a missing key.
            if (info.metaData == null) {
                return null;
            }
            final Object value = info.metaData.get(key);
            // A value of any type comes back as text, so a numeric meta-data value 5 is returned
            // as "5".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The device's ANDROID_ID; where the system has none, a random id kept for this installation. */
    @NonNull
    public static synchronized String getSystemId(@NonNull Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty; only then is the stored random id used. That id is
        // written with commit(), so it is on disk before it is returned.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        final android.content.SharedPreferences preferences =
                context.getSharedPreferences("NOTIFY_SYSTEM_ID", Context.MODE_PRIVATE);
        String id = preferences.getString("system_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("system_id", id).commit();
        }
        return id;
    }

    public static boolean isTablet(@NonNull Context context) {
        // The mask keeps only the screen size bits. LARGE and XLARGE count as a tablet; SMALL and
        // NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getAppVersion(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @NonNull
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    @NonNull
    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /** "ru_RU" style text of a locale. */
    @NonNull
    public static String getLocaleString(@NonNull Locale locale) {
        // Without a country only the language is returned: Locale("en") gives "en", and
        // Locale("ru", "RU") gives "ru_RU".
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                : locale.getLanguage() + "_" + locale.getCountry();
    }

    /** Reads "ru", "ru_RU" or "ru-RU"; null for an empty text. */
    @Nullable
    public static Locale parseLocale(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Splits on underscore or hyphen and uses only the first two parts, so "sr_RS_Latn"
        // becomes Locale("sr", "RS").
        final String[] parts = text.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** The first-install time of the app (now when unknown) and the package that installed it. */
    @NonNull
    public static InstallTime getInstallTime(@NonNull Context context, long now) {
        long time = now;
        String installer = null;
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            if (info.firstInstallTime > 0) {
                time = info.firstInstallTime;
            }
            installer = pm.getInstallerPackageName(context.getPackageName());
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            Logger.warn("CoreUtils", "Install time not found: %s", e);
        }
        return new InstallTime(time, installer);
    }

    @NonNull
    public static String bundleToString(@Nullable Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A length above 1 means an entry already follows the brace, so separators go only
            // between entries, as in {a=1, b=2}.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    /**
     * The given colour, else the colour named by the string resource (like "#ff0000"), else null.
     */
    @Nullable
    public static Integer resolveColor(@NonNull Context context, @Nullable Integer color, int fallbackResId) {
        if (color != null) {
            return color;
        }
        try {
            final String text = context.getString(fallbackResId);
            // A missing resource and text that Color.parseColor cannot read both throw
            // RuntimeExceptions, and both give null here.
            return TextUtils.isEmpty(text) ? null : Color.parseColor(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
