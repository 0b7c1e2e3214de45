package ru.pelraro.notify.core.api;

import ru.pelraro.notify.core.utils.AlarmReceiver;

/**
 * A provider for an {@link AlarmReceiver} handler
 */
public interface AlarmReceiverProvider {

    /**
     * Each call on the component returns one cached instance, since DaggerCoreComponent wraps its
     * provider in DoubleCheck.
     */
    AlarmReceiver.AlarmBuilder getAlarmReceiver();

}
