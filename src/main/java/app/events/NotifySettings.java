/*
 * Feature flag set that feeds FeatureFlags a fixed table of defaults: eight flags on, including
 * upload, save, aggregation and in-app use, and only the background optimization restriction off.
 */
package app.events;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.notify.core.api.FeatureFlags;
import ru.pelraro.notify.core.storage.PreferenceEditor;

public final class NotifySettings extends FeatureFlags {

    /**
     * Static and filled once at class load, so all instances share this one map.
     */
    private static final HashMap<String, Boolean> defaults = new HashMap<>();

    static {
        defaults.put("notify_upload_events", Boolean.TRUE);
        defaults.put("notify_save_events", Boolean.TRUE);
        defaults.put("notify_use_aggregation", Boolean.TRUE);
        defaults.put("notify_keep_activity", Boolean.TRUE);
        defaults.put("notify_keep_toast", Boolean.TRUE);
        defaults.put("notify_restore_content", Boolean.TRUE);
        defaults.put("notify_device_id_tracking", Boolean.TRUE);
        defaults.put("notify_use_inapp", Boolean.TRUE);
        defaults.put("notify_restrict_background_optimization", Boolean.FALSE);
    }

    NotifySettings(@NonNull PreferenceEditor storage) {
        super(storage);
    }

    @Override
    @NonNull
    protected final Map<String, Boolean> getDefaults() {
        // Returns the shared static map itself, not a copy, so its entries are the same for every
        // instance.
        return defaults;
    }
}
