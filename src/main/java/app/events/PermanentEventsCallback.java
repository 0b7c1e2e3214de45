/*
 * Adapts a stored-event query result into a list of Bundles for an application callback, turning
 * each Event into string entries, and answers null when the query fails.
 */
package app.events;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.libnotify.storage.eventsdb.Event;
import ru.pelraro.libnotify.storage.eventsdb.EventQueryCallback;

final class PermanentEventsCallback implements EventQueryCallback {

    final AnalyticsApi.BundleListCallback callback;

    PermanentEventsCallback(NotificationApiImpl notifyErrorReceiver, AnalyticsApi.BundleListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(long id, @NonNull List<Event> events) {
        // The id argument only sets the list's starting capacity; the list gets exactly one Bundle
        // per event.
        final ArrayList<Bundle> persistentEvents = new ArrayList<>((int) id);
        for (Event event : events) {
            final Bundle bundle = new Bundle();
            bundle.putString("key", event.category);
            bundle.putString("value", event.value);
            // All values are strings: a count of 3 is stored as "3", and the timestamp is
            // converted the same way.
            bundle.putString("count", Integer.toString(event.count));
            // min, max and sum are added only when non-null, so readers must treat a missing key
            // as an absent value.
            if (event.min != null) {
                bundle.putString("min", Long.toString(event.min));
            }
            if (event.max != null) {
                bundle.putString("max", Long.toString(event.max));
            }
            if (event.sum != null) {
                bundle.putString("sum", Long.toString(event.sum));
            }
            bundle.putString("timestamp", Long.toString(event.timestamp));
            persistentEvents.add(bundle);
        }
        callback.onEvents(persistentEvents);
    }

    @Override
    public final void onError(Exception e) {
        // A null list signals failure, the same answer the debug-off path in NotificationApiImpl
        // gives.
        callback.onEvents(null);
    }
}
