/*
 * Sets the package-private statsProvider of a BaseNotifyLogic, which switchState reads for every
 * event.
 */
package app.notify.logic;

import app.events.EventStorage;

public final class BaseNotifyLogicInjector {

    public static void injectStatsProvider(BaseNotifyLogic instance,
                                           dagger.Lazy<EventStorage> statsProvider) {
        instance.statsProvider = statsProvider;
    }
}
