/*
 * Receives the count of unreported events that handleMessage requests after a successful upload
 * while the events_has_immediate entry is present. A count of 0 removes the entry, so report
 * intervals go back to normal. A positive count posts EVENT_MANAGER_CHECK_REPORT on the manager's
 * bus if the entry is still present, which schedules another check. A query error also removes the
 * entry.
 */
package app.events;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.libnotify.storage.eventsdb.Event;
import ru.pelraro.libnotify.storage.eventsdb.EventQueryCallback;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

final class ImmediateCountCallback implements EventQueryCallback {

    final EventManager eventManager;

    ImmediateCountCallback(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public final void onResult(long count, @NonNull List<Event> events) {
        Logger.info("EventManager", "Unreported events count: %s with immediate flag", count);
        final PreferenceEditor preferences = eventManager.storageProvider.get();
        if (count == 0) {
            preferences.remove("events_has_immediate");
            preferences.commit();
        } else {
            // Read again because API_RESET can remove the entry between the query and this
            // callback.
            final String limitTimestamp = preferences.getString("events_has_immediate");
            if (limitTimestamp != null) {
                eventManager.messageBus.post(MessageBusUtils.createMessage(BusMessageType.EVENT_MANAGER_CHECK_REPORT, (Object) null));
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        final PreferenceEditor preferences = eventManager.storageProvider.get();
        preferences.remove("events_has_immediate");
        preferences.commit();
        Logger.debug("EventManager", "Failed to query events count", e);
    }
}
