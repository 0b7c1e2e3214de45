/*
 * Drives one notification message through a chain of state objects and reports each change as a
 * statistics event. A subclass supplies the LogicStateFactory, initialize builds the state stored
 * in data (or INITIAL), and handleMessage lets the current state pick the next one from a bus
 * message. Each switch replaces currentState, copies its name into data.state and follows the new
 * state's own next-state choice until it settles. statsProvider must be set through
 * BaseNotifyLogicInjector before the first switch.
 */
package app.notify.logic;

import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiHandler;
import app.events.EventStorage;
import app.notify.logic.factory.LogicStateFactory;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Базовая логика сообщения: переключает его состояния и отправляет события о переходах.
 */
public abstract class BaseNotifyLogic {

    private final LogicStateFactory factory;

    /**
     * Shared with every state the factory builds for this message; switchState keeps its state
     * field in step with currentState.
     */
    public final NotifyLogicData data;

    dagger.Lazy<EventStorage> statsProvider;

    @Nullable
    public NotifyLogicStateBase currentState = null;

    public BaseNotifyLogic(LogicStateFactory factory, NotifyLogicData data, ApiHandler apiHandler) {
        this.factory = factory;
        this.data = data;
        apiHandler.dispatchMessage(this);
    }

    /**
     * Skips a request for the state that is already current, which is also what ends the recursion
     * below.
     */
    private void switchState(@NonNull NotifyLogicStateEnum newStateName) {
        if (currentState != null && newStateName == currentState.state) {
            return;
        }
        try {
            NotifyLogicStateBase oldState = currentState;
            if (oldState != null) {
                // The outgoing state is told the name of its replacement before the new state
                // object exists.
                oldState.onStateEntered(newStateName);
            }

            currentState = factory.createState(newStateName, data);
            data.state = newStateName;

            statsProvider.get().sendEvent(
                    "NotifyMessageStateChanged", newStateName.toString(), currentState.buildStateProps(),
                    getLogicMessageId(data.getMessage()), currentState.getSendMode());

            Logger.debug("BaseNotifyLogic", "Switch state for %s from %s to %s",
                    data.getMessageId(),
                    oldState != null ? oldState.state : null,
                    currentState.state);

            // The new state chooses its successor from the state it replaced; the recursive call
            // ends once this returns the current state's own name.
            NotifyLogicStateEnum nextStateName = currentState.nextStateFor(oldState);
            currentState.updateData();
            currentState.notifyStateChanged();
            switchState(nextStateName);
        } catch (Exception e) {
            NotifyGcmMessage message = data.getMessage();
            Logger.error("BaseNotifyLogic", e, "Failed to init state %s (%s)",
                    currentState != null ? currentState.state : "null",
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId());
            statsProvider.get().sendEvent(
                    "NotifyMessageErrorType", "InitError", null,
                    getLogicMessageId(data.getMessage()), 1);
        }
    }

    // Для InApp используется его идентификатор, иначе — метаданные в виде строки, закэшированные в сообщении.
    private static String getLogicMessageId(NotifyGcmMessage message) {
        if (message.type == NotifyGcmMessage.MessageType.INAPP) {
            return message.getMessageId();
        }
        // The metadata string is written back into extraData so later calls reuse it; with both
        // null the id is null.
        if (message.extraData == null && message.metadata != null) {
            message.extraData = message.metadata.toString();
        }
        return message.extraData;
    }

    public final void initialize() {
        Logger.info("BaseNotifyLogic", "Initialize message %s with state %s", data.getMessageId(),
                data.state == null ? NotifyLogicStateEnum.INITIAL: data.state);
        // A stored state resumes directly: with data.state LANDED the LANDED state is rebuilt,
        // because currentState is still null and the same-state check cannot skip it.
        if (data.state == null) {
            data.state = NotifyLogicStateEnum.INITIAL;
        }

        switchState(data.state);
    }

    public final boolean handleMessage(@NonNull Message message) throws NotifyGcmMessage.IllegalContentException {
        BusMessageType type = MessageBusUtils.getMessageType(message, "BaseNotifyLogic");

        if (currentState == null) {
            return false;
        }

        // Null means the state ignores this message; any other answer returns true, even one
        // naming the current state, where switchState does nothing.
        NotifyLogicStateEnum nextStateName = currentState.handleMessage(type, message);
        if (nextStateName == null) {
            return false;
        }

        switchState(nextStateName);
        return true;
    }
}
