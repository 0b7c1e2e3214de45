/*
 * Takes events from callers, checks each key and value against size limits and a shared rate
 * limiter, passes accepted events to in-process listeners, and stores them through EventsDao with
 * the current session ID and a server-corrected timestamp. Upload timing runs through
 * handleMessage: a 12-hour repeating alarm, delayed handler messages and storage notifications all
 * arrive there. Each compares the stored events_last_report time with a report interval, then
 * either sends an events request at once or schedules another check. While an events_has_immediate
 * preference entry is present, that interval drops to 10 s. handleMessage only receives bus
 * messages after refresh has subscribed this object.
 */
package app.events;

import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dagger.Lazy;
import ru.pelraro.libnotify.requests.EventsApiRequest;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.eventsdb.Event;
import ru.pelraro.libnotify.storage.eventsdb.EventQueryCallback;
import ru.pelraro.libnotify.storage.eventsdb.EventsDao;
import ru.pelraro.notify.core.api.AlarmReceiverProvider;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.api.InternalFactory.RequestListener;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.requests.RequestSender;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.utils.AlarmReceiver;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.RateLimiter;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusListener;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

final class EventManager implements EventStorage, MessageBusListener {

    /**
     * Each Lazy dependency is built on its first get() and the same instance is returned
     * afterwards, so nothing is created until an event or message needs it.
     */
    private final Lazy<AlarmReceiverProvider> alarmProvider;
    private final Lazy<RequestFactory> requestProvider;
    private final Lazy<EventsDao> eventsStorageProvider;
    private final Lazy<ApiStorage> configProvider;
    private final Lazy<NotifyRequestFactory> requestBuilderProvider;
    /**
     * Receives register(this, false, 0) when an immediate event is stored. It receives
     * unregister(this) once storage reports every counted event collected while the immediate
     * entry is present.
     */
    private final Lazy<ReceiverController> uploadScheduler;
    private final RequestListener requestListener;
    /**
     * Package-visible so ImmediateCountCallback can post a follow-up CHECK_REPORT on the same bus.
     */
    final MessageBus messageBus;

    /**
     * Preference store holding events_last_report and events_has_immediate. It is package-visible
     * because ImmediateCountCallback reads and removes the latter.
     */
    final Lazy<PreferenceEditor> storageProvider;

    /**
     * Supplies the handler that queues delayed CHECK_REPORT and FIRST_REPORT messages by their
     * ordinal, and removes pending ones before anything is rescheduled.
     */
    private final CoreWorkerHandler handlerSource;

    /**
     * Gives the current AppSession whose sessionId tags every stored event. The ID is created on
     * demand the first time an event needs it.
     */
    private final AppStateSource sessionSource;

    /**
     * One limiter shared by both sendEvent overloads, saveProperties and the app-state handler.
     * When tryAcquire fails, the event is dropped with a warning rather than queued.
     */
    private final RateLimiter throttle = new RateLimiter(100);
    /**
     * Maps an event key to the listeners registered for it. A key with no entry simply has no
     * listeners.
     */
    private final ListenerRegistry listeners = new ListenerRegistry();

    /**
     * Stored events not yet reported as collected. Each accepted event adds one, and
     * saveProperties adds one per map entry. EVENT_STORAGE_EVENTS_COLLECTED subtracts its payload
     * and clamps the result at 0.
     */
    private int uncollectedCount = 0;

    /**
     * Only stores references. The bus subscription, the alarm and the first storage query all wait
     * until refresh is called.
     */
    EventManager(@NonNull MessageBus messageBus,
                 @NonNull CoreWorkerHandler handlerSource,
                 @NonNull AppStateSource sessionSource,
                 @NonNull RequestListener requestListener,
                 @NonNull Lazy<AlarmReceiverProvider> alarmProvider,
                 @NonNull Lazy<RequestFactory> requestProvider,
                 @NonNull Lazy<PreferenceEditor> defaultStorageProvider,
                 @NonNull Lazy<EventsDao> eventsStorageProvider,
                 @NonNull Lazy<ApiStorage> configProvider,
                 @NonNull Lazy<NotifyRequestFactory> requestBuilderProvider,
                 @NonNull Lazy<ReceiverController> uploadScheduler) {
        this.requestListener = requestListener;
        this.alarmProvider = alarmProvider;
        this.requestProvider = requestProvider;
        this.eventsStorageProvider = eventsStorageProvider;
        this.messageBus = messageBus;
        this.storageProvider = defaultStorageProvider;
        this.handlerSource = handlerSource;
        this.sessionSource = sessionSource;
        this.configProvider = configProvider;
        this.requestBuilderProvider = requestBuilderProvider;
        this.uploadScheduler = uploadScheduler;
    }

    // A key name may contain only letters, digits and '_'
    private static boolean isValidKeyName(@Nullable final String key) {
        // Null and empty keys fail here. The result only decides whether a debug-mode warning is
        // logged, so a key failing this check is still accepted.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        for (int index = 0; index < key.length(); index++) {
            final char symbol = key.charAt(index);
            // Character.isLetterOrDigit accepts any Unicode letter or digit, so for example 'é'
            // passes, while '-' or a space fails.
            if (!Character.isLetterOrDigit(symbol) && symbol != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * Blocks the calling thread for at most 2 minutes, waiting for the DAO's asynchronous
     * callback, then returns the loaded events. A storage error, a timeout or an interrupt all end
     * in an empty list unless the callback had already stored a result. excludedEvents is passed
     * to the DAO unchanged.
     */
    @Override
    @NonNull
    public final List<Event> loadEvents(final int count, @Nullable final List<Event> excludedEvents) {
        // A non-positive count is rejected before any storage call is made.
        if (count <= 0) {
            throw new IllegalArgumentException("Count must be greater than 0");
        }
        // The anonymous callback can only capture effectively final locals, so its result travels
        // through this mutable holder. The latch's countDown/await pairing makes the callback's
        // write visible to this thread.
        final EventsHolder holder = new EventsHolder();
        final CountDownLatch latch = new CountDownLatch(1);
        eventsStorageProvider.get().loadEvents(count, excludedEvents, new EventQueryCallback() {
            @Override
            public void onResult(long count, @NonNull List<Event> events) {
                holder.events = events;
                Logger.debug("EventManager", "Storage request completed (count = %d)", events.size());
                latch.countDown();
            }

            @Override
            public void onError(Exception e) {
                // Counting down without setting holder.events lets the waiting thread return at
                // once with an empty list instead of waiting out the timeout.
                latch.countDown();
                ErrorLogger.error("EventManager", "Storage request failed", e);
            }
        });
        try {
            // await returns false on timeout. The method then logs and still falls through,
            // returning whatever the holder contains.
            if (!latch.await(2, TimeUnit.MINUTES)) {
                final Exception error = new IllegalStateException("Timeout to storage request expired");
                ErrorLogger.error("EventManager", "Timeout to storage request expired", error);
            }
        } catch (InterruptedException e) {
            Logger.debug("EventManager", "Failed to wait for storage", e);
        }
        // Never returns null: a missing result becomes a new empty ArrayList.
        return holder.events == null ? new ArrayList<Event>() : holder.events;
    }

    /**
     * Validates and stores a single event using a caller-supplied local timestamp, converted to
     * server time first. Every flag-dependent decision uses the fixed flag value 1, and no params
     * or group key are stored. Listeners receive the current wall-clock time, not the supplied
     * timestamp.
     */
    public final void sendEvent(@NonNull final String key, @Nullable final Object value, final long timestamp) {
        // Computed before the rate check, so the conversion happens even for events that are then
        // dropped.
        final long syncedTimestamp = configProvider.get().toServerTime(timestamp);
        // The limiter is consulted only when the flags are not exempt. A successful tryAcquire is
        // consumed before validation, so an event rejected below still counts against the limit.
        if (!Event.isThrottleExempt(1) && !throttle.tryAcquire()) {
            Logger.warning("EventManager", "Too fast event sending detected (discard current)");
            return;
        }
        // Stays false when the key fails. A null value with a valid key passes on the key check
        // alone.
        boolean isPassed = false;
        final boolean isUserDebug = requestListener.isDebugEnabled();
        // The key limit is the same for extended events
        if (!TextUtils.isEmpty(key) &&
                key.length() <= (Event.isExtendedValue(1)
                        ? 100
                        : 100)) {
            isPassed = true;
            if (isUserDebug && !isValidKeyName(key)) {
                Logger.warning("EventManager", "Invalid key name: %s (must contain only alphanumeric symbols and '_')", key);
            }
            // int, long and String arrays are rendered with Arrays.toString, so their contents are
            // measured rather than the array's identity string. For example, new int[]{1, 22}
            // becomes "[1, 22]", 7 characters. Any other array or object uses toString.
            if (value != null) {
                String safeValue;
                final Class<?> valueClass = value.getClass();
                if (valueClass.isArray()) {
                    final Class<?> arrayClass = valueClass.getComponentType();
                    if (arrayClass == int.class) {
                        safeValue = Arrays.toString((int[]) value);
                    } else if (arrayClass == long.class) {
                        safeValue = Arrays.toString((long[]) value);
                    } else if (arrayClass == String.class) {
                        safeValue = Arrays.toString((String[]) value);
                    } else {
                        safeValue = value.toString();
                    }
                } else {
                    safeValue = value.toString();
                }
                // The value limit is 500 characters for extended values and 200 otherwise. A
                // 201-character value therefore passes only in the extended case.
                final int maxSize = Event.isExtendedValue(1)
                        ? 500
                        : 200;
                if (safeValue.length() <= maxSize) {
                    isPassed = true;
                } else {
                    isPassed = false;
                    Logger.warning("EventManager", "Too big value: %s", safeValue);
                }
            }
        } else {
            Logger.warning("EventManager", "Empty or too big key: %s", key);
        }
        // After acceptance the steps run in this order: notify listeners, mark the immediate
        // upload if flagged, count the event, then write it to storage.
        if (isPassed) {
            final Long timestampNow = System.currentTimeMillis();
            final List<EventListener> listenerList = this.listeners.listeners.get(key);
            if (listenerList != null) {
                Logger.debug("EventListenersHandlerDelegate", "Emit event %s (%s) to %s listeners", key, value, listenerList.size());
                // Iterating a copy lets a listener register or unregister during onEvent without a
                // ConcurrentModificationException on the live list.
                final List<EventListener> listenersClone = new ArrayList<>(listenerList);
                for (final EventListener subscriber : listenersClone) {
                    // Listeners get value.toString(), not the array rendering above, so an int[]
                    // arrives as the array's identity string.
                    subscriber.onEvent(key, value == null ? null : value.toString(), timestampNow);
                }
            }
            // Stores the server time of this event under events_has_immediate, which makes
            // handleMessage use the 10 s interval, and registers this manager with the upload
            // scheduler.
            if (Event.isImmediate(1)) {
                final PreferenceEditor preferences = storageProvider.get();
                preferences.putLong("events_has_immediate", syncedTimestamp);
                preferences.commit();
                uploadScheduler.get().register(this, false, 0);
            }
            uncollectedCount++;
            final EventsDao eventsStorage = eventsStorageProvider.get();
            final AppSession session = sessionSource.getSession();
            // The ID is created lazily and written back onto the shared AppSession, so later
            // events in the same session reuse it.
            if (session.sessionId == null) {
                session.sessionId = session.sessionIdProvider.get().createSessionId();
            }
            // Params and group key are null here, and flags is always 1.
            eventsStorage.addEventWithParams(key, value, null, session.sessionId, null, 1, syncedTimestamp);
        }
    }

    /**
     * Passes both filters, either of which may be null, straight to the DAO's loadEventsByKey and
     * returns without waiting for the callback.
     */
    @Override
    public final void queryEvents(@Nullable final String groupKey, @Nullable final String actionId, @NonNull EventQueryCallback callback) {
        eventsStorageProvider.get().loadEventsByKey(groupKey, actionId, callback);
    }

    /**
     * Full form of sendEvent. The caller's flags drive throttling, size limits, immediate handling
     * and storage. Params and group key are stored with the event, and the timestamp is always the
     * current time converted to server time.
     */
    @Override
    public final void sendEvent(@NonNull final String key, @Nullable final Object value,
                          @Nullable final Map<String, String> params, @Nullable final String groupKey, final int flags) {
        final long syncedTimestamp = configProvider.get().toServerTime(System.currentTimeMillis());
        if (!Event.isThrottleExempt(flags) && !throttle.tryAcquire()) {
            Logger.warning("EventManager", "Too fast event sending detected (discard current)");
            return;
        }
        boolean isPassed = false;
        final boolean isUserDebug = requestListener.isDebugEnabled();
        if (!TextUtils.isEmpty(key) &&
                key.length() <= (Event.isExtendedValue(flags)
                        ? 100
                        : 100)) {
            isPassed = true;
            if (isUserDebug && !isValidKeyName(key)) {
                Logger.warning("EventManager", "Invalid key name: %s (must contain only alphanumeric symbols and '_')", key);
            }
            // When value and params are both null, only the key is checked. Otherwise the value is
            // checked first, and params only if the value passed.
            if (!(value == null && params == null)) {
                if (value != null) {
                    // Numbers are accepted without a length check. Strings are measured directly,
                    // and other values are rendered as in the three-argument sendEvent before
                    // being measured.
                    if (value instanceof Number) {
                        isPassed = true;
                    } else if (value instanceof String) {
                        final int maxSize = Event.isExtendedValue(flags)
                                ? 500
                                : 200;
                        final String safeString = (String) value;
                        if (safeString.length() <= maxSize) {
                            isPassed = true;
                        } else {
                            isPassed = false;
                            Logger.warning("EventManager", "Too big value: %s", safeString);
                        }
                    } else {
                        String safeValue;
                        final Class<?> valueClass = value.getClass();
                        if (valueClass.isArray()) {
                            final Class<?> arrayClass = valueClass.getComponentType();
                            if (arrayClass == int.class) {
                                safeValue = Arrays.toString((int[]) value);
                            } else if (arrayClass == long.class) {
                                safeValue = Arrays.toString((long[]) value);
                            } else if (arrayClass == String.class) {
                                safeValue = Arrays.toString((String[]) value);
                            } else {
                                safeValue = value.toString();
                            }
                        } else {
                            safeValue = value.toString();
                        }
                        final int maxSize = Event.isExtendedValue(flags)
                                ? 500
                                : 200;
                        if (safeValue.length() <= maxSize) {
                            isPassed = true;
                        } else {
                            isPassed = false;
                            Logger.warning("EventManager", "Too big value: %s", safeValue);
                        }
                    }
                }
                // Each param value must fit the same 200/500 limit. The loop stops at the first
                // value that does not, leaving isPassed false. Param keys are not checked.
                if (isPassed && params != null) {
                    for (final Map.Entry<String, String> param : params.entrySet()) {
                        // Read as Object so the same Number, String and other branches as the main
                        // value apply.
                        final Object paramValue = param.getValue();
                        if (paramValue instanceof Number) {
                            isPassed = true;
                            continue;
                        } else if (paramValue instanceof String) {
                            final int maxSize = Event.isExtendedValue(flags)
                                    ? 500
                                    : 200;
                            final String safeString = (String) paramValue;
                            if (safeString.length() <= maxSize) {
                                isPassed = true;
                                continue;
                            } else {
                                isPassed = false;
                                Logger.warning("EventManager", "Too big value: %s", safeString);
                            }
                        } else {
                            String safeValue;
                            final Class<?> valueClass = paramValue.getClass();
                            if (valueClass.isArray()) {
                                final Class<?> arrayClass = valueClass.getComponentType();
                                if (arrayClass == int.class) {
                                    safeValue = Arrays.toString((int[]) paramValue);
                                } else if (arrayClass == long.class) {
                                    safeValue = Arrays.toString((long[]) paramValue);
                                } else if (arrayClass == String.class) {
                                    safeValue = Arrays.toString((String[]) paramValue);
                                } else {
                                    safeValue = paramValue.toString();
                                }
                            } else {
                                safeValue = paramValue.toString();
                            }
                            final int maxSize = Event.isExtendedValue(flags)
                                    ? 500
                                    : 200;
                            if (safeValue.length() <= maxSize) {
                                isPassed = true;
                            } else {
                                isPassed = false;
                                Logger.warning("EventManager", "Too big value: %s", safeValue);
                            }
                        }
                        // Ends the scan at the first oversized param, so later params are not
                        // checked or logged.
                        if (!isPassed) {
                            break;
                        }
                    }
                }
            }
        } else {
            Logger.warning("EventManager", "Empty or too big key: %s", key);
        }
        // Listeners again see only key and value. Params and group key go to storage only.
        if (isPassed) {
            final Long timestampNow = System.currentTimeMillis();
            final List<EventListener> listenerList = this.listeners.listeners.get(key);
            if (listenerList != null) {
                Logger.debug("EventListenersHandlerDelegate", "Emit event %s (%s) to %s listeners", key, value, listenerList.size());
                final List<EventListener> listenersClone = new ArrayList<>(listenerList);
                for (final EventListener subscriber : listenersClone) {
                    subscriber.onEvent(key, value == null ? null : value.toString(), timestampNow);
                }
            }
            if (Event.isImmediate(flags)) {
                final PreferenceEditor preferences = storageProvider.get();
                preferences.putLong("events_has_immediate", syncedTimestamp);
                preferences.commit();
                uploadScheduler.get().register(this, false, 0);
            }
            uncollectedCount++;
            final EventsDao eventsStorage = eventsStorageProvider.get();
            final AppSession session = sessionSource.getSession();
            if (session.sessionId == null) {
                session.sessionId = session.sessionIdProvider.get().createSessionId();
            }
            // All arguments, including the caller's flags and group key, reach the DAO unchanged.
            eventsStorage.addEventWithParams(key, value, params, session.sessionId, groupKey, flags, syncedTimestamp);
        }
    }

    /**
     * Stores a whole map of key/value pairs as one batch. Every entry must pass the same key and
     * value checks, or nothing is stored. The rate limiter is consulted once per call, not once
     * per entry.
     */
    @Override
    public final void saveProperties(@NonNull final Map<String, Object> values, @Nullable final String groupKey, final int flags) {
        if (!Event.isThrottleExempt(flags) && !throttle.tryAcquire()) {
            Logger.warning("EventManager", "Too fast event sending detected (discard current)");
            return;
        }
        // Starts true, so an empty map passes. It reaches storage with no listener calls and no
        // change to uncollectedCount.
        boolean isPassed = true;
        final boolean isUserDebug = requestListener.isDebugEnabled();
        // values is declared non-null, but a null map is still handled: it logs a warning and
        // nothing is stored.
        if (values != null) {
            for (final Map.Entry<String, Object> entry : values.entrySet()) {
                final String key = entry.getKey();
                final Object value = entry.getValue();
                // Unlike in sendEvent, a key failure here sets isPassed false explicitly, because
                // isPassed may still be true from the previous entry.
                if (!TextUtils.isEmpty(key) &&
                        key.length() <= (Event.isExtendedValue(flags)
                                ? 100
                                : 100)) {
                    isPassed = true;
                    if (isUserDebug && !isValidKeyName(key)) {
                        Logger.warning("EventManager", "Invalid key name: %s (must contain only alphanumeric symbols and '_')", key);
                    }
                    if (value != null) {
                        if (value instanceof Number) {
                            isPassed = true;
                        } else if (value instanceof String) {
                            final int maxSize = Event.isExtendedValue(flags)
                                    ? 500
                                    : 200;
                            final String safeString = (String) value;
                            if (safeString.length() <= maxSize) {
                                isPassed = true;
                            } else {
                                isPassed = false;
                                Logger.warning("EventManager", "Too big value: %s", safeString);
                            }
                        } else {
                            String safeValue;
                            final Class<?> valueClass = value.getClass();
                            if (valueClass.isArray()) {
                                final Class<?> arrayClass = valueClass.getComponentType();
                                if (arrayClass == int.class) {
                                    safeValue = Arrays.toString((int[]) value);
                                } else if (arrayClass == long.class) {
                                    safeValue = Arrays.toString((long[]) value);
                                } else if (arrayClass == String.class) {
                                    safeValue = Arrays.toString((String[]) value);
                                } else {
                                    safeValue = value.toString();
                                }
                            } else {
                                safeValue = value.toString();
                            }
                            final int maxSize = Event.isExtendedValue(flags)
                                    ? 500
                                    : 200;
                            if (safeValue.length() <= maxSize) {
                                isPassed = true;
                            } else {
                                isPassed = false;
                                Logger.warning("EventManager", "Too big value: %s", safeValue);
                            }
                        }
                    }
                } else {
                    isPassed = false;
                    Logger.warning("EventManager", "Empty or too big key: %s", key);
                }
                // The first failing entry aborts the whole batch, so earlier valid entries are not
                // stored either.
                if (!isPassed) {
                    break;
                }
            }
        } else {
            isPassed = false;
            Logger.warning("EventManager", "Null event mapping is not allowed");
        }
        if (!isPassed) {
            return;
        }
        // One pair of timestamps is taken for the batch. Listeners for every key see the same
        // time, and all entries share one server time.
        final long timestampNow = System.currentTimeMillis();
        final long syncedTimestamp = configProvider.get().toServerTime(timestampNow);
        for (final Map.Entry<String, Object> entry : values.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            // Each key is dispatched separately, so a listener registered for several keys of the
            // map is called once per matching key.
            final List<EventListener> listenerList = this.listeners.listeners.get(key);
            if (listenerList != null) {
                Logger.debug("EventListenersHandlerDelegate", "Emit event %s (%s) to %s listeners", key, value, listenerList.size());
                final List<EventListener> listenersClone = new ArrayList<>(listenerList);
                for (final EventListener subscriber : listenersClone) {
                    subscriber.onEvent(key, value == null ? null : value.toString(), timestampNow);
                }
            }
        }
        final boolean isMarkedImmediate = Event.isImmediate(flags);
        // uncollectedCount grows by the number of entries, so a three-entry map adds 3, counting
        // each entry as one event.
        final int eventCount = values.size();
        if (isMarkedImmediate) {
            final PreferenceEditor preferences = storageProvider.get();
            preferences.putLong("events_has_immediate", syncedTimestamp);
            preferences.commit();
            uploadScheduler.get().register(this, false, 0);
        }
        uncollectedCount += eventCount;
        final EventsDao eventsStorage = eventsStorageProvider.get();
        final AppSession session = sessionSource.getSession();
        if (session.sessionId == null) {
            session.sessionId = session.sessionIdProvider.get().createSessionId();
        }
        // All entries go to the DAO in one call, sharing the session ID, group key, flags and
        // server time.
        eventsStorage.addEventFromMap(values, session.sessionId, groupKey, flags, syncedTimestamp);
    }

    /**
     * Adds the listener under each given key, creating that key's list on first use. There is no
     * duplicate check: registering the same listener twice for a key makes it fire twice per
     * event.
     */
    @Override
    public final void registerListener(@NonNull final List<String> eventIds, @NonNull final EventListener listener) {
        for (final String eventId : eventIds) {
            List<EventListener> listenerList = this.listeners.listeners.get(eventId);
            if (listenerList == null) {
                listenerList = new ArrayList<>();
                this.listeners.listeners.put(eventId, listenerList);
            }
            listenerList.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener per key, matched by equals. A key without that
     * listener logs a warning with a fresh RuntimeException for its stack trace, and the loop
     * moves on to the next key. Emptied lists stay in the map.
     */
    @Override
    public final void unregisterListener(@NonNull final List<String> eventIds, @NonNull final EventListener listener) {
        for (final String eventId : eventIds) {
            final List<EventListener> listenerList = this.listeners.listeners.get(eventId);
            if (listenerList != null && listenerList.remove(listener)) {
                continue;
            }
            Logger.warning("EventListenersHandlerDelegate", new RuntimeException(),
                    "Trying remove listener, but listener not register with this event (%s)", eventId);
        }
    }

    /**
     * Subscribes this manager to the seven message types handleMessage acts on, schedules the
     * repeating periodic-report alarm, and asks storage for the number of unreported events. That
     * count arrives asynchronously in the callback below.
     */
    @Override
    public final void refresh() {
        messageBus.subscribe(Arrays.asList(BusMessageType.EVENT_MANAGER_PERIODIC_REPORT,
                BusMessageType.EVENT_MANAGER_CHECK_REPORT, BusMessageType.EVENT_MANAGER_FIRST_REPORT,
                BusMessageType.EVENT_STORAGE_EVENTS_COLLECTED, BusMessageType.APP_STATE_TRACKER_STATE_CHANGED,
                BusMessageType.SERVER_ACTION_RESULT, BusMessageType.API_RESET), EventManager.this);
        Logger.info("EventManager", "Check unreported events");
        AlarmReceiver.AlarmBuilder eventsAlarm = alarmProvider.get().getAlarmReceiver();
        eventsAlarm.setAction(BusMessageType.EVENT_MANAGER_PERIODIC_REPORT.name());
        eventsAlarm.setRepeating(true);
        // 43200000 ms is 12 hours between PERIODIC_REPORT alarms.
        eventsAlarm.setInterval(43200000L);
        eventsAlarm.schedule();
        final EventQueryCallback queryCallback = new EventQueryCallback() {
            @Override
            public void onResult(long count, @NonNull List<Event> events) {
                Logger.info("EventManager", "Unreported events on start count: %d", count);
                // Any stored events trigger an immediate CHECK_REPORT through the bus. That
                // handler then decides whether to send now or wait out the rest of the interval.
                if (count > 0) {
                    messageBus.post(MessageBusUtils.createMessage(BusMessageType.EVENT_MANAGER_CHECK_REPORT, (Object) null));
                }
            }

            @Override
            public void onError(Exception e) {
                ErrorLogger.error("EventManager", "Failed to check events count", e);
            }
        };
        // Only the callback's count is used; its events list is ignored.
        eventsStorageProvider.get().notifyEventsChanged(queryCallback);
    }

    /**
     * Returns true when it acted on a message. It returns false for other message types, for a
     * SERVER_ACTION_RESULT that is not a valid events response, and for FIRST_REPORT when uploads
     * are disabled. Three report messages share the same schedule-or-send steps, explained under
     * EVENT_MANAGER_PERIODIC_REPORT.
     */
    @Override
    public final boolean handleMessage(@NonNull Message message) {
        // In debug mode the message is traced in extended form; otherwise it is not traced.
        final BusMessageType messageType = MessageBusUtils.getMessageType(message, "EventManager",
                requestListener.isDebugEnabled() ? MessageBusUtils.TraceType.EXTENDED : MessageBusUtils.TraceType.NONE);
        switch (messageType) {
            case SERVER_ACTION_RESULT: {
                final ResponseBase response = MessageBusUtils.getArg(message, ResponseBase.class);
                Logger.info("EventManager", "Handle action response: %s", response);
                // Only valid responses whose request is an EventsApiRequest are handled here.
                // Every other response breaks out and returns false.
                if (response.isValid() && response.getRequest() instanceof EventsApiRequest) {
                    final EventsApiRequest request = (EventsApiRequest) response.getRequest();
                    final List<Event> events = request.uploadedEvents;
                    Logger.info("EventManager", "Uploaded events count: %s", events != null ? events.size() : null);
                    // With a list present, the report time is stamped as now and the events are
                    // handed to the DAO's addEvents. Without a list, this step is skipped, but the
                    // immediate check below still runs.
                    if (events != null) {
                        Logger.debug("EventManager", "Remove uploaded events count: %d", events.size());
                        final PreferenceEditor preferences = storageProvider.get();
                        preferences.putLong("events_last_report", System.currentTimeMillis());
                        preferences.commit();
                        final EventsDao eventsStorage = eventsStorageProvider.get();
                        eventsStorage.addEvents(events);
                    }
                    // While the immediate entry is present, ImmediateCountCallback recounts
                    // unreported events and then either removes the entry or posts another check.
                    final String limitTimestamp = storageProvider.get().getString("events_has_immediate");
                    if (limitTimestamp != null) {
                        Logger.info("EventManager", "Check unsent events due to immediate event flag (timestamp: %s)", limitTimestamp);
                        final EventQueryCallback queryCallback = new ImmediateCountCallback(this);
                        eventsStorageProvider.get().notifyEventsChanged(queryCallback);
                    }
                    return true;
                }
                break;
            }
            case API_RESET: {
                // Cancels the periodic alarm by matching its action, deletes both report
                // preferences and clears stored events. uncollectedCount and registered listeners
                // are left unchanged.
                Logger.info("EventManager", "reset state and events");
                AlarmReceiver.AlarmBuilder eventsAlarm = alarmProvider.get().getAlarmReceiver();
                eventsAlarm.setAction(BusMessageType.EVENT_MANAGER_PERIODIC_REPORT.name());
                eventsAlarm.cancel();
                final PreferenceEditor preferences = storageProvider.get();
                preferences.remove("events_has_immediate");
                preferences.remove("events_last_report");
                preferences.commit();
                final EventsDao eventsStorage = eventsStorageProvider.get();
                eventsStorage.clearEvents();
                return true;
            }
            case EVENT_MANAGER_PERIODIC_REPORT: {
                // Null means no report has been recorded yet, which leads to the first-report
                // branch below.
                final Long lastSuccessUpload = storageProvider.get().getLong("events_last_report", (Long) null);
                final long timestampNow = System.currentTimeMillis();
                if (lastSuccessUpload != null) {
                    // A negative difference means the clock is behind the stored time. That case
                    // skips the interval test and sends at once.
                    final long reportDiff = timestampNow - lastSuccessUpload;
                    if (reportDiff >= 0) {
                        // 10 s while immediate events are pending, otherwise the configured
                        // interval but no less than the default one
                        long reportDiffMax;
                        if (storageProvider.get().getString("events_has_immediate") != null) {
                            reportDiffMax = 10000L;
                        } else {
                            final Long minInterval = configProvider.get().getTimestamp();
                            final long defaultInterval = requestListener.isDebugEnabled()
                                    ? 60000L
                                    : 600000L;
                            // The configured interval wins only if it is positive and at least the
                            // default. In release mode, a configured 300000 gives 600000, 900000
                            // gives 900000, and null gives 600000.
                            reportDiffMax = minInterval != null && minInterval > 0 && minInterval >= defaultInterval
                                    ? minInterval
                                    : defaultInterval;
                        }
                        if (reportDiff <= reportDiffMax) {
                            final long newDelay;
                            if (storageProvider.get().getString("events_has_immediate") != null) {
                                newDelay = 10000L;
                            } else {
                                final Long minInterval = configProvider.get().getTimestamp();
                                final long defaultInterval = requestListener.isDebugEnabled()
                                        ? 60000L
                                        : 600000L;
                                final long value = minInterval != null && minInterval > 0 && minInterval >= defaultInterval
                                        ? minInterval
                                        : defaultInterval;
                                newDelay = value;
                            }
                            // newDelay is computed the same way as reportDiffMax, so this is the
                            // remainder of the interval. For example, a 600000 interval with the
                            // last report 200000 ms ago gives a check in 400000 ms.
                            final long newReportDelay = newDelay - reportDiff;
                            Logger.info("EventManager", "Schedule report in %d", newReportDelay);
                            // Any pending check is removed first, so only the newly scheduled
                            // CHECK_REPORT stays queued.
                            handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                            // Zero only when exactly the whole interval has elapsed. Otherwise a
                            // delayed CHECK_REPORT is queued to run this logic again.
                            if (newReportDelay == 0) {
                                Logger.info("EventManager", "Start upload event request");
                                // Sending requires the notify_upload_events property.
                                // events_last_report is written before the request goes out, so
                                // the next interval is measured from the send attempt.
                                if (configProvider.get().hasProperty("notify_upload_events")) {
                                    final PreferenceEditor preferences = storageProvider.get();
                                    preferences.putLong("events_last_report", System.currentTimeMillis());
                                    preferences.commit();
                                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                                }
                                return true;
                            }
                            handlerSource.getCallbacks().sendEmptyMessageDelayed(
                                    BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal(), newReportDelay);
                            return true;
                        }
                    }
                    // Reached when more than the interval has passed or the clock is behind the
                    // stored time. The report is sent now.
                    Logger.info("EventManager", "Schedule report in %d", 0L);
                    handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                    Logger.info("EventManager", "Start upload event request");
                    // Without the property nothing is sent and events_last_report stays as it was,
                    // so the next check again finds the interval exceeded.
                    if (!configProvider.get().hasProperty("notify_upload_events")) {
                        return true;
                    }
                    final PreferenceEditor preferences = storageProvider.get();
                    preferences.putLong("events_last_report", System.currentTimeMillis());
                    preferences.commit();
                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                    return true;
                } else {
                    // With no report time yet, now is stored as the baseline, and later checks
                    // measure their interval from here.
                    Logger.info("EventManager", "First event report for instance scheduled");
                    final Long newLastSuccessUpload = timestampNow;
                    final PreferenceEditor preferences = storageProvider.get();
                    preferences.putLong("events_last_report", newLastSuccessUpload);
                    preferences.commit();
                    final long reportDelayMax;
                    if (storageProvider.get().getString("events_has_immediate") != null) {
                        reportDelayMax = 10000L;
                    } else {
                        final Long minInterval = configProvider.get().getTimestamp();
                        final long defaultInterval = requestListener.isDebugEnabled()
                                ? 60000L
                                : 600000L;
                        reportDelayMax = minInterval != null && minInterval > 0 && minInterval >= defaultInterval
                                ? minInterval
                                : defaultInterval;
                    }
                    // The first report is capped at 20 s. min(20000, 600000) gives 20000 normally,
                    // and min(20000, 10000) gives 10000 with an immediate entry present.
                    final long newReportDelay = Math.min(20000L, reportDelayMax);
                    Logger.info("EventManager", "Schedule first report in %d", newReportDelay);
                    // Both pending check and pending first-report messages are removed, so only
                    // the one scheduled next remains.
                    handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                    handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal());
                    if (newReportDelay != 0) {
                        handlerSource.getCallbacks().sendEmptyMessageDelayed(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal(), newReportDelay);
                        return true;
                    }
                    Logger.info("EventManager", "Start upload event request");
                    if (!configProvider.get().hasProperty("notify_upload_events")) {
                        return true;
                    }
                    final PreferenceEditor reportPreferences = storageProvider.get();
                    reportPreferences.putLong("events_last_report", System.currentTimeMillis());
                    reportPreferences.commit();
                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                    return true;
                }
            }
            // Also posted through the bus by refresh and ImmediateCountCallback. The steps are the
            // same as for PERIODIC_REPORT.
            case EVENT_MANAGER_CHECK_REPORT: {
                final Long lastSuccessUpload = storageProvider.get().getLong("events_last_report", (Long) null);
                final long timestampNow = System.currentTimeMillis();
                if (lastSuccessUpload != null) {
                    final long reportDiff = timestampNow - lastSuccessUpload;
                    if (reportDiff >= 0) {
                        long reportDiffMax;
                        if (storageProvider.get().getString("events_has_immediate") != null) {
                            reportDiffMax = 10000L;
                        } else {
                            final Long minInterval = configProvider.get().getTimestamp();
                            final long defaultInterval = requestListener.isDebugEnabled()
                                    ? 60000L
                                    : 600000L;
                            reportDiffMax = minInterval != null && minInterval > 0 && minInterval >= defaultInterval
                                    ? minInterval
                                    : defaultInterval;
                        }
                        // Within the interval, only the remainder is scheduled. With an immediate
                        // entry and 4000 ms since the last report, the next check comes in 6000
                        // ms.
                        if (reportDiff <= reportDiffMax) {
                            final long newDelay;
                            if (storageProvider.get().getString("events_has_immediate") != null) {
                                newDelay = 10000L;
                            } else {
                                final Long minInterval = configProvider.get().getTimestamp();
                                final long defaultInterval = requestListener.isDebugEnabled()
                                        ? 60000L
                                        : 600000L;
                                final long value = minInterval != null && minInterval > 0 && minInterval >= defaultInterval
                                        ? minInterval
                                        : defaultInterval;
                                newDelay = value;
                            }
                            final long newReportDelay = newDelay - reportDiff;
                            Logger.info("EventManager", "Schedule report in %d", newReportDelay);
                            handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                            if (newReportDelay == 0) {
                                Logger.info("EventManager", "Start upload event request");
                                if (configProvider.get().hasProperty("notify_upload_events")) {
                                    final PreferenceEditor preferences = storageProvider.get();
                                    preferences.putLong("events_last_report", System.currentTimeMillis());
                                    preferences.commit();
                                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                                }
                                return true;
                            }
                            handlerSource.getCallbacks().sendEmptyMessageDelayed(
                                    BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal(), newReportDelay);
                            return true;
                        }
                    }
                    // Interval exceeded or clock behind: pending checks are removed, and the
                    // request is sent now if the property allows.
                    Logger.info("EventManager", "Schedule report in %d", 0L);
                    handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                    Logger.info("EventManager", "Start upload event request");
                    if (!configProvider.get().hasProperty("notify_upload_events")) {
                        return true;
                    }
                    final PreferenceEditor preferences = storageProvider.get();
                    preferences.putLong("events_last_report", System.currentTimeMillis());
                    preferences.commit();
                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                    return true;
                } else {
                    Logger.info("EventManager", "First event report for instance scheduled");
                    final Long newLastSuccessUpload = timestampNow;
                    final PreferenceEditor preferences = storageProvider.get();
                    preferences.putLong("events_last_report", newLastSuccessUpload);
                    preferences.commit();
                    final long reportDelayMax;
                    if (storageProvider.get().getString("events_has_immediate") != null) {
                        reportDelayMax = 10000L;
                    } else {
                        final Long minInterval = configProvider.get().getTimestamp();
                        final long defaultInterval = requestListener.isDebugEnabled()
                                ? 60000L
                                : 600000L;
                        reportDelayMax = minInterval != null && minInterval > 0 && minInterval >= defaultInterval
                                ? minInterval
                                : defaultInterval;
                    }
                    // Same 20 s cap for the first report as in PERIODIC_REPORT.
                    final long newReportDelay = Math.min(20000L, reportDelayMax);
                    Logger.info("EventManager", "Schedule first report in %d", newReportDelay);
                    handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                    handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal());
                    if (newReportDelay != 0) {
                        handlerSource.getCallbacks().sendEmptyMessageDelayed(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal(), newReportDelay);
                        return true;
                    }
                    Logger.info("EventManager", "Start upload event request");
                    if (!configProvider.get().hasProperty("notify_upload_events")) {
                        return true;
                    }
                    final PreferenceEditor reportPreferences = storageProvider.get();
                    reportPreferences.putLong("events_last_report", System.currentTimeMillis());
                    reportPreferences.commit();
                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                    return true;
                }
            }
            // Sends without any interval check. When the property is missing it breaks, and
            // handleMessage returns false.
            case EVENT_MANAGER_FIRST_REPORT: {
                Logger.info("EventManager", "Start upload event request");
                if (configProvider.get().hasProperty("notify_upload_events")) {
                    final PreferenceEditor preferences = storageProvider.get();
                    preferences.putLong("events_last_report", System.currentTimeMillis());
                    preferences.commit();
                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                    return true;
                }
                break;
            }
            case EVENT_STORAGE_EVENTS_COLLECTED: {
                // The payload is the number of events storage reports as collected. For example, 3
                // pending minus 5 collected is clamped to 0.
                final Integer payload = MessageBusUtils.getArg(message, Integer.class);
                uncollectedCount -= payload.intValue();
                if (uncollectedCount < 0) {
                    uncollectedCount = 0;
                }
                if (requestListener.isDebugEnabled()) {
                    Logger.info("EventManager", "Uncollected event count: %d", uncollectedCount);
                }
                // When every counted event is collected and an immediate entry exists, this
                // manager leaves the upload scheduler it joined when the event was stored. The
                // entry itself is removed only by ImmediateCountCallback or API_RESET.
                if (uncollectedCount == 0) {
                    final String limitTimestamp = storageProvider.get().getString("events_has_immediate");
                    if (limitTimestamp != null) {
                        uploadScheduler.get().unregister(this);
                    }
                }
                // After the counter update, the same schedule-or-send logic as PERIODIC_REPORT
                // runs.
                final Long lastSuccessUpload = storageProvider.get().getLong("events_last_report", (Long) null);
                final long timestampNow = System.currentTimeMillis();
                if (lastSuccessUpload != null) {
                    final long reportDiff = timestampNow - lastSuccessUpload;
                    if (reportDiff >= 0) {
                        long reportDiffMax;
                        if (storageProvider.get().getString("events_has_immediate") != null) {
                            reportDiffMax = 10000L;
                        } else {
                            final Long minInterval = configProvider.get().getTimestamp();
                            final long defaultInterval = requestListener.isDebugEnabled()
                                    ? 60000L
                                    : 600000L;
                            reportDiffMax = minInterval != null && minInterval > 0 && minInterval >= defaultInterval
                                    ? minInterval
                                    : defaultInterval;
                        }
                        // In debug mode the default interval is 60000, so 45000 ms since the last
                        // report leaves 15000 ms until the next check.
                        if (reportDiff <= reportDiffMax) {
                            final long newDelay;
                            if (storageProvider.get().getString("events_has_immediate") != null) {
                                newDelay = 10000L;
                            } else {
                                final Long minInterval = configProvider.get().getTimestamp();
                                final long defaultInterval = requestListener.isDebugEnabled()
                                        ? 60000L
                                        : 600000L;
                                final long value = minInterval != null && minInterval > 0 && minInterval >= defaultInterval
                                        ? minInterval
                                        : defaultInterval;
                                newDelay = value;
                            }
                            final long newReportDelay = newDelay - reportDiff;
                            Logger.info("EventManager", "Schedule report in %d", newReportDelay);
                            handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                            if (newReportDelay == 0) {
                                Logger.info("EventManager", "Start upload event request");
                                if (configProvider.get().hasProperty("notify_upload_events")) {
                                    final PreferenceEditor preferences = storageProvider.get();
                                    preferences.putLong("events_last_report", System.currentTimeMillis());
                                    preferences.commit();
                                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                                }
                                return true;
                            }
                            handlerSource.getCallbacks().sendEmptyMessageDelayed(
                                    BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal(), newReportDelay);
                            return true;
                        }
                    }
                    // Interval exceeded or clock behind: the request is sent now, subject to the
                    // property.
                    Logger.info("EventManager", "Schedule report in %d", 0L);
                    handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                    Logger.info("EventManager", "Start upload event request");
                    if (!configProvider.get().hasProperty("notify_upload_events")) {
                        return true;
                    }
                    final PreferenceEditor preferences = storageProvider.get();
                    preferences.putLong("events_last_report", System.currentTimeMillis());
                    preferences.commit();
                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                    return true;
                } else {
                    Logger.info("EventManager", "First event report for instance scheduled");
                    final Long newLastSuccessUpload = timestampNow;
                    final PreferenceEditor preferences = storageProvider.get();
                    preferences.putLong("events_last_report", newLastSuccessUpload);
                    preferences.commit();
                    final long reportDelayMax;
                    if (storageProvider.get().getString("events_has_immediate") != null) {
                        reportDelayMax = 10000L;
                    } else {
                        final Long minInterval = configProvider.get().getTimestamp();
                        final long defaultInterval = requestListener.isDebugEnabled()
                                ? 60000L
                                : 600000L;
                        reportDelayMax = minInterval != null && minInterval > 0 && minInterval >= defaultInterval
                                ? minInterval
                                : defaultInterval;
                    }
                    // Same 20 s cap for the first report as in the other report handlers.
                    final long newReportDelay = Math.min(20000L, reportDelayMax);
                    Logger.info("EventManager", "Schedule first report in %d", newReportDelay);
                    handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                    handlerSource.getCallbacks().removeMessages(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal());
                    if (newReportDelay != 0) {
                        handlerSource.getCallbacks().sendEmptyMessageDelayed(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal(), newReportDelay);
                        return true;
                    }
                    Logger.info("EventManager", "Start upload event request");
                    if (!configProvider.get().hasProperty("notify_upload_events")) {
                        return true;
                    }
                    final PreferenceEditor reportPreferences = storageProvider.get();
                    reportPreferences.putLong("events_last_report", System.currentTimeMillis());
                    reportPreferences.commit();
                    RequestSender.send("EventManager", requestProvider.get(), requestBuilderProvider.get().createEventsRequest());
                    return true;
                }
            }
            // Records the time elapsed since session.startTimeNanos under a key chosen by
            // session.foreground, subject to the shared rate limiter. A throttled message still
            // returns true.
            case APP_STATE_TRACKER_STATE_CHANGED: {
                final AppSession session = MessageBusUtils.getArg(message, AppSession.class);
                if (throttle.tryAcquire()) {
                    final long syncedTimestamp = configProvider.get().toServerTime(System.currentTimeMillis());
                    uncollectedCount++;
                    final EventsDao eventsStorage = eventsStorageProvider.get();
                    final String key = session.foreground
                            ? "ForegroundTimePerSession"
                            : "BackgroundTimePerSession";
                    // nanoTime differences avoid wall-clock jumps, and a negative difference
                    // throws. Integer division converts units, so 2500000000 ns becomes 2500 ms.
                    final long processTimeNanos = System.nanoTime() - session.startTimeNanos;
                    if (processTimeNanos < 0) {
                        throw new IllegalArgumentException("Diff can't be less than zero");
                    }
                    final Long processTimeMs = processTimeNanos / 1_000_000L;
                    if (session.sessionId == null) {
                        session.sessionId = session.sessionIdProvider.get().createSessionId();
                    }
                    // Written straight to the DAO with flags 1, with no listener dispatch and no
                    // immediate handling, though uncollectedCount was still incremented above.
                    eventsStorage.addEventWithParams(key, processTimeMs, null, session.sessionId, null, 1, syncedTimestamp);
                    return true;
                } else {
                    Logger.warning("EventManager", "Too fast event sending detected (discard current)");
                    return true;
                }
            }
        }
        // Unhandled message types and the break cases above end here.
        return false;
    }

    /**
     * Mutable box that lets loadEvents' callback hand its list back to the waiting thread.
     */
    static final class EventsHolder {
        List<Event> events;
    }
}
