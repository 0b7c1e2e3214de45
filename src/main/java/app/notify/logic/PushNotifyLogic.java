/*
 * Runs the shared state machine for push messages, using a PushLogicStateFactory built from the
 * same apiHandler the base constructor receives.
 */
package app.notify.logic;

import androidx.annotation.NonNull;

import app.events.ApiHandler;
import app.notify.logic.factory.PushLogicStateFactory;

import ru.pelraro.libnotify.logic.storage.NotifyLogicData;

/**
 * Логика обработки Push-сообщений.
 */
public final class PushNotifyLogic extends BaseNotifyLogic {

    public PushNotifyLogic(@NonNull NotifyLogicData data, @NonNull ApiHandler apiHandler) {
        super(new PushLogicStateFactory(apiHandler), data, apiHandler);
    }
}
