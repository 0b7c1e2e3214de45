package ru.pelraro.notify.core.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.Logger;

/**
 * The application's identity at the notify server, read once from string resources or, when a
 * resource is empty, from the manifest meta-data.
 */
public abstract class BaseAppConfig {

    protected final Context context;
    protected String applicationName;
    protected String serverId;

    protected BaseAppConfig(@NonNull Context context) {
        this.context = context;
        readConfig();
    }

    protected abstract void readConfig();

    /**
     * The string resource resId, else the manifest meta-data manifestKey; a missing required
     * value is logged with where to set it.
     */
    @Nullable
    protected String readValue(int resId, @NonNull String fileName, @NonNull String resName,
                               @NonNull String manifestKey, boolean required) {
        String value = null;
        try {
            value = context.getString(resId);
        } catch (RuntimeException e) {
            Logger.warn("BaseAppConfig", "Resource %s not found", resName);
        }
        if (TextUtils.isEmpty(value)) {
            value = CoreUtils.getManifestValue(context, manifestKey);
        }
        if (TextUtils.isEmpty(value)) {
            if (required) {
                Logger.error("BaseAppConfig", "%s must be provided either in the Manifest (%s) or in %s.xml",
                        resName, manifestKey, fileName);
            }
            return null;
        }
        return value;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /** The sender id of pushes from the notify server. */
    public String getSenderId() {
        return serverId;
    }
}
