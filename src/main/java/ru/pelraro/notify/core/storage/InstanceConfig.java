/*
 * Interface through which code reads the instance id, Context, cache folder, locale and typed
 * properties. Each property is requested by PropertyType, either as text or as an Integer, and
 * either may be null.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Locale;

/**
 * This installation of the library: its id, folders, and device and application properties.
 */
public interface InstanceConfig {

    enum PropertyType {
        ADVERTISING_ID,
        APP_VERSION,
        CORE_COUNT,
        DEVICE_NAME,
        DEVICE_TYPE,
        DEVICE_VENDOR,
        OS_VERSION,
        RAM_SIZE,
        SCREEN_HEIGHT,
        SCREEN_WIDTH,
        SYSTEM_ID,
        TIME_ZONE,
    }

    @NonNull
    String getId();

    @NonNull
    Context getContext();

    @NonNull
    File getCacheDir();

    @NonNull
    Locale getLocale();

    @Nullable
    String getStringProperty(@NonNull PropertyType type);

    @Nullable
    Integer getIntegerProperty(@NonNull PropertyType type);
}
