/*
 * Computes the earliest time an inapp may be shown, using a per-message log of past show times and
 * the last-show settings read from ApiStorage. The log lives in the NotifyFireHandlerData stored
 * on logicData, so it is kept with the message state, and getNextShowTime prunes it in place.
 */
package ru.pelraro.libnotify.logic.helpers;

import app.events.ApiStorage;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.storage.inapp.NotifyFireHandlerData;
import ru.pelraro.libnotify.logic.storage.inapp.NotifyInAppLogicData;

/**
 * Component for checking the frequency of messages.
 */
public final class ShowFrequencyLimiter {

    public final dagger.Lazy<ApiStorage> timeProvider;

    private final Integer showCountPeriod;
    private final Integer minShowTimeout;
    public final NotifyFireHandlerData fireHandlerData;

    public ShowFrequencyLimiter(NotifyInAppLogicData logicData, NotifyGcmMessage message,
                                dagger.Lazy<ApiStorage> timeProvider) {
        this.showCountPeriod = message.inapp.show_count_period;
        // A missing min_show_timeout means no per-message gap.
        this.minShowTimeout = (message.inapp.min_show_timeout == null) ? 0 : message.inapp.min_show_timeout;
        this.timeProvider = timeProvider;
        int showCountLimit = message.inapp.show_count_limit;
        // Existing fire data keeps its stored limit; show_count_limit is used only when the data
        // is first created.
        if (logicData.notifyFireHandlerData == null) {
            logicData.notifyFireHandlerData = new NotifyFireHandlerData(showCountLimit);
        }
        this.fireHandlerData = logicData.notifyFireHandlerData;
    }

    /**
     * Earliest epoch-ms show time. It is the latest of the count-window end, the last show plus
     * minShowTimeout, and getInAppLastShowTime() plus getInAppShowTimeout().
     */
    public final long getNextShowTime() {
        long period = showCountPeriod;
        Long nextShow = null;

        if (!fireHandlerData.timestamps.isEmpty()) {
            int limit = fireHandlerData.limit;
            // The count window matters only once the log holds at least limit shows; a limit of 0
            // turns it off.
            if (fireHandlerData.timestamps.size() >= limit && limit != 0) {
                long currentTime = System.currentTimeMillis();
                // drop shows that are older than the counting period
                while (!fireHandlerData.timestamps.isEmpty()) {
                    long elapsed = currentTime - fireHandlerData.timestamps.peekFirst().longValue();
                    // A show time in the future, for example after the clock moved back, clears
                    // the whole log.
                    if (elapsed < 0L) {
                        fireHandlerData.timestamps.clear();
                        break;
                    }
                    if (elapsed <= period) {
                        break;
                    }
                    fireHandlerData.timestamps.removeFirst();
                }
                // Example: with limit 3, period 60000, shows at 10000, 20000 and 50000 and now at
                // 65000, nothing is pruned, so the next show is 10000 + 60000 = 70000. At now
                // 75000 the first show is dropped, two remain and the window sets no bound.
                if (fireHandlerData.timestamps.size() == fireHandlerData.limit) {
                    nextShow = fireHandlerData.timestamps.peekFirst().longValue() + period;
                }
            }
        }

        long msgMinDate = timeProvider.get().getInAppLastShowTime() + timeProvider.get().getInAppShowTimeout();
        Long lastShow = fireHandlerData.timestamps.size() != 0 ? fireHandlerData.timestamps.getLast() : null;
        long lastShowTime = lastShow != null ? lastShow : 0L;
        // The per-message gap counts from the newest logged show, or from 0 when the log is empty.
        // The result is the latest of all bounds, so 0 or a past time allows showing now.
        long nextFrequencyShow = Math.max(lastShowTime + minShowTimeout, msgMinDate);
        return Math.max((nextShow != null) ? nextShow : 0, nextFrequencyShow);
    }
}
