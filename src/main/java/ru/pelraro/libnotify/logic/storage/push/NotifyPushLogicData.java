/*
 * Push variant of the stored logic data. It adds three status flags, each false until logic code
 * sets it.
 */
package ru.pelraro.libnotify.logic.storage.push;

import androidx.annotation.NonNull;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;

public class NotifyPushLogicData extends NotifyLogicData {
    /**
     * The three flags below are plain public booleans and nothing in this class reads them.
     */
    public boolean ignoreContentDownload = false;
    public boolean ttlExpiredSend = false;
    public boolean notifiedOnce = false;

    private NotifyPushLogicData() {}

    public NotifyPushLogicData(@NonNull NotifyGcmMessage message) {
        super(message);
    }
}
