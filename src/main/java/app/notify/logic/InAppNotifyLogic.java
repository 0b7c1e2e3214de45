/*
 * Runs the shared state machine for in-app messages, using an InAppLogicStateFactory built from
 * the same apiHandler the base constructor receives.
 */
package app.notify.logic;

import androidx.annotation.NonNull;

import app.events.ApiHandler;
import app.notify.logic.factory.InAppLogicStateFactory;

import ru.pelraro.libnotify.logic.storage.NotifyLogicData;

/**
 * Логика обработки InApp-сообщений.
 */
public final class InAppNotifyLogic extends BaseNotifyLogic {

    public InAppNotifyLogic(@NonNull NotifyLogicData data, @NonNull ApiHandler apiHandler) {
        super(new InAppLogicStateFactory(apiHandler), data, apiHandler);
    }
}
