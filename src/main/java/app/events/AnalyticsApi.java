package app.events;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface AnalyticsApi extends EventLogger {

    /**
     * Every callback argument is nullable, so implementations must handle null data, token,
     * property or value.
     */
    interface BundleListCallback {
        void onEvents(@Nullable List<Bundle> data);
    }

    interface TokenCallback {
        void onToken(@Nullable String token);
    }

    interface PropertyCallback {
        void onResult(@Nullable String property, @Nullable Long value);
    }

    String getInstanceId();

    void putProperty(@NonNull String name, @Nullable Object value);

    /** The signed-in user of the app (null or empty when none); in-app messages are fetched for it. */
    void setUserId(@Nullable String userId);

    ru.pelraro.libnotify.storage.image.ImageLoader getStorage();
}
