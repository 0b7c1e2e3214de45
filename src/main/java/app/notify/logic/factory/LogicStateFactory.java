/*
 * Maps a state name to a new, non-null state object for one message's data; BaseNotifyLogic calls
 * it on every switch, and building may throw IllegalContentException.
 */
package app.notify.logic.factory;

import androidx.annotation.NonNull;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;

public interface LogicStateFactory {

    @NonNull
    NotifyLogicStateBase createState(@NonNull NotifyLogicStateEnum stateName,
                                     @NonNull NotifyLogicData data)
            throws NotifyGcmMessage.IllegalContentException;
}
