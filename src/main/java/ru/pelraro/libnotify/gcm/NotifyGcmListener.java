/*
 * Marker interface that adds no members of its own to Refreshable.
 */
package ru.pelraro.libnotify.gcm;

import ru.pelraro.notify.core.api.Refreshable;

public interface NotifyGcmListener extends Refreshable {
}
