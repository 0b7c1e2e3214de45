/*
 * Starting state of the in-app message logic: it does no work of its own and, both when entered
 * and for any bus message it receives, names WAITING_FOR_CONTENT_AND_EVENT as the next state, so
 * control passes straight on to the waiting state.
 */
package ru.pelraro.libnotify.logic.state.inapp;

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

public final class InitialState extends NotifyLogicStateBase {
    public InitialState(NotifyLogicData data,
                        dagger.Lazy<MessageBus> busProvider,
                        dagger.Lazy<ApiStorage> togglesProvider,
                        dagger.Lazy<ApiClient> connectorProvider) {
        super(NotifyLogicStateEnum.INITIAL, data, busProvider, togglesProvider, connectorProvider);
    }

    @Override
    public final @NonNull NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase prevState) {
        // The previous state is ignored; entering this state always hands off to the waiting
        // state, whatever came before.
        return NotifyLogicStateEnum.WAITING_FOR_CONTENT_AND_EVENT;
    }

    @Override
    public final @Nullable NotifyLogicStateEnum handleMessage(final @NonNull BusMessageType type, final @NonNull Message message) {
        return NotifyLogicStateEnum.WAITING_FOR_CONTENT_AND_EVENT;
    }
}
