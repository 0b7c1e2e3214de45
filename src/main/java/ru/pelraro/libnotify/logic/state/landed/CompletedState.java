/*
 * Terminal state of the notification logic. Once entered it is never left, because both transition
 * methods return COMPLETED whatever previous state or bus message they receive.
 */
package ru.pelraro.libnotify.logic.state.landed;

import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;

import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Complete state
 */
public final class CompletedState extends NotifyLogicStateBase {
    public CompletedState(
            NotifyLogicData data,
            dagger.Lazy<MessageBus> messageBus,
            dagger.Lazy<ApiStorage> apiStorage,
            dagger.Lazy<ApiClient> apiClient) {
        // Fixes the state to COMPLETED, so unlike ActionState this constructor takes no state
        // argument.
        super(NotifyLogicStateEnum.COMPLETED, data, messageBus, apiStorage, apiClient);
    }

    @NonNull
    @Override
    public final NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase previousState) {
        // The previous state is ignored.
        return NotifyLogicStateEnum.COMPLETED;
    }

    @Nullable
    @Override
    public final NotifyLogicStateEnum handleMessage(@NonNull BusMessageType type, @NonNull Message message) {
        // Every bus message type maps back to COMPLETED, so no message can move the logic out of
        // this state.
        return NotifyLogicStateEnum.COMPLETED;
    }
}
