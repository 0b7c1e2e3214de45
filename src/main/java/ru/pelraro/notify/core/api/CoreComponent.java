/*
 * Entry points into the notify core dependency graph. DaggerCoreComponent implements it, and every
 * getter there returns one instance that is shared for the lifetime of that component.
 */
package ru.pelraro.notify.core.api;

import ru.pelraro.notify.core.accounts.SimCardDataProvider;
import ru.pelraro.notify.core.storage.LocationProvider;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.components.MessageBus;

public interface CoreComponent {

    CoreWorkerHandler get();

    CoreUtils getUtils();

    MessageBus getComponents();

    ReceiverController getStorage();

    SimCardDataProvider getAccounts();

    AlarmReceiverProvider getAlarmReceiverHolder();

    LocationProvider getLocation();

}
