/*
 * Stored state for one notification message: the message itself plus the processing state, which
 * starts at INITIAL. Subclasses add the in-app or push specific fields. The timestamp and message
 * id are both read from the wrapped message, so every getter needs message to be set first.
 */
package ru.pelraro.libnotify.logic.storage;

import androidx.annotation.NonNull;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.notify.core.storage.StorageData;
import ru.pelraro.notify.core.utils.Gsonable;

/**
 * Базовые данные для хранения
 */
public class NotifyLogicData implements StorageData, Gsonable {
    /**
     * Set by the public constructor. The no-arg constructor leaves it null, and the getters below
     * then fail with a NullPointerException.
     */
    protected NotifyGcmMessage message;
    /**
     * Mutable processing state. It is public so that callers can advance it directly.
     */
    public NotifyLogicStateEnum state = NotifyLogicStateEnum.INITIAL;

    protected NotifyLogicData() {}

    public NotifyLogicData(@NonNull NotifyGcmMessage message) {
        this.message = message;
    }

    @Override
    public long getTimestamp() {
        return message.timestamp;
    }

    @NonNull
    public final NotifyGcmMessage getMessage() {
        return message;
    }

    /**
     * In-app messages are identified by their message id and all other types by their push id.
     */
    public String getMessageId() {
        return message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId();
    }
}
