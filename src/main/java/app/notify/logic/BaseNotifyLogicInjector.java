package app.notify.logic;

import app.events.EventStorage;

public final class BaseNotifyLogicInjector implements f.b<BaseNotifyLogic> {

    /**
     * Sets the field that switchState reads. Call this before initialize().
     */
    public static void injectStatsProvider(BaseNotifyLogic instance,
                                           f.a<EventStorage> statsProvider) {
        instance.statsProvider = statsProvider;
    }
}
