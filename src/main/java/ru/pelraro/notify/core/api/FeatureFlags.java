/*
 * Boolean feature switches stored as integers over built-in defaults. Subclasses supply the set of
 * known features with their default states. A stored value overrides the default until clear
 * removes it. setFeature also notifies the hook that subclasses may override.
 */
package ru.pelraro.notify.core.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Map;

import ru.pelraro.notify.core.storage.PreferenceEditor;

public abstract class FeatureFlags {

    protected final PreferenceEditor storage;

    public FeatureFlags(@NonNull final PreferenceEditor storage) {
        this.storage = storage;
    }

    @NonNull
    protected abstract Map<String, Boolean> getDefaults();

    /**
     * A null state is ignored: nothing is stored and onFeatureChanged is not called, so the stored
     * value, or else the default, stays in effect.
     */
    public void setFeature(@NonNull final String featureId, @Nullable final Boolean state) {
        if (state == null) {
            return;
        }
        // Stored as 1 or 0, for example setFeature("x", true) writes 1 under key "x". The call
        // does not check that featureId is a defined feature.
        storage.putInt(featureId, state ? 1 : 0);
        onFeatureChanged(featureId, state);
    }

    protected void onFeatureChanged(@NonNull final String featureId, final boolean state) {
        // Do nothing
    }

    public boolean isFeatureEnabled(@NonNull final String featureId) {
        final Boolean defaultState = getDefaults().get(featureId);
        // A feature missing from the defaults throws IllegalArgumentException, even if a value was
        // stored for it through setFeature.
        if (defaultState == null) {
            throw new IllegalArgumentException(String.format(Locale.US, "Feature %s is not defined", featureId));
        }

        @Nullable
        final Integer state = this.storage.getInteger(featureId, null);
        if (state == null) {
            return defaultState;
        }
        // Any stored value other than 1 reads as disabled, not only 0.
        return state == 1;
    }

    public void clear() {
        // Removes only the keys that appear in the defaults, so values stored for undefined ids
        // stay in storage.
        for (final Map.Entry<String, Boolean> defaultEntry : getDefaults().entrySet()) {
            this.storage.remove(defaultEntry.getKey());
        }
    }

}
