/*
 * Extends the instance configuration with sending a local broadcast built from an action and
 * string extras.
 */
package ru.pelraro.notify.core.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface IntentBroadcaster extends InstanceConfig {
    boolean sendLocalBroadcast(@NonNull String action, @Nullable Map<String, String> extras);
}
