/*
 * Reacts to Android memory-trim callbacks, but only after refresh() registers it with the context.
 * Only critical trim levels are acted on. Each such level first posts an APP_ON_LOW_MEMORY bus
 * message carrying the level, then records an "OnLowMemory" event through the lazily resolved
 * EventStorage. Every trim, critical or not, is logged at debug level.
 */
package app.events;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import dagger.Lazy;
import ru.pelraro.notify.core.api.Refreshable;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public final class LowMemoryListener implements ComponentCallbacks2, Refreshable {
    private final Context context;
    private final MessageBus messageBus;
    /**
     * Lazy, so the EventStorage is not built until the first critical trim arrives.
     */
    private final Lazy<EventStorage> cacheProvider;

    LowMemoryListener(@NonNull MessageBus messageBus, @NonNull Context context, @NonNull Lazy<EventStorage> cacheProvider) {
        this.context = context;
        this.messageBus = messageBus;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
    public final void onTrimMemory(int level) {
        // 80 is TRIM_MEMORY_COMPLETE, 15 is TRIM_MEMORY_RUNNING_CRITICAL
        if (level >= 80 || level == 15) {
            Logger.info("ComponentCallbacksListener", "On low memory");
            // The bus message goes out before the event is recorded, so subscribers still receive
            // it even if resolving or writing storage throws.
            this.messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_ON_LOW_MEMORY, Integer.valueOf(level)));
            // The trim level is passed as the event value, and the first call to get() here
            // creates the storage object.
            cacheProvider.get().sendEvent("OnLowMemory", Integer.valueOf(level), null, null, 1);
        }
        // Runs for every level. For example, level 60 only reaches this log line, while level 80
        // passes through the block above first.
        Logger.debug("ComponentCallbacksListener", "On trim memory: %s", Integer.valueOf(level));
    }

    @Override
    public final void refresh() {
        // Construction alone registers nothing; trim callbacks start arriving only after this
        // call.
        this.context.registerComponentCallbacks(this);
    }
}
