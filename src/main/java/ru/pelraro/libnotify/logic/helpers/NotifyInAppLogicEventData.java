/*
 * Holds one in-app trigger event's name, timeout, value and the time it fired. A record is built
 * either from a parsed GCM trigger event, whose name is validated, or by copying another record
 * with a new fire time. Records sort by fire time, with unfired ones first.
 */
package ru.pelraro.libnotify.logic.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.notify.core.utils.Gsonable;

public class NotifyInAppLogicEventData implements Comparable, Gsonable {
    @NonNull
    public String name;
    @Nullable
    Integer timeout;
    @Nullable
    public String value;
    @Nullable
    public Long firedTime;

    public NotifyInAppLogicEventData() {
        this.name = null;
        this.timeout = null;
        this.value = null;
        this.firedTime = null;
    }

    public NotifyInAppLogicEventData(NotifyGcmMessage.InApp.TriggerEvent triggerEvent) throws NotifyGcmMessage.IllegalContentException {
        String name = triggerEvent.name;
        NotifyGcmMessage.requireNonEmpty(name, "TriggerEventName");
        this.name = name;
        // A missing timeout becomes 0, so records built from messages always carry a timeout; only
        // the no-argument constructor leaves it null.
        this.timeout = triggerEvent.timeout == null ? 0 : triggerEvent.timeout;
        this.value = triggerEvent.value;
        this.firedTime = null;
    }

    public NotifyInAppLogicEventData(NotifyInAppLogicEventData data, @Nullable Long firedTime) {
        this.name = data.name;
        this.timeout = data.timeout;
        this.value = data.value;
        this.firedTime = firedTime;
    }

    @Override
    public int compareTo(Object o) {
        NotifyInAppLogicEventData data = (NotifyInAppLogicEventData) o;
        // A null fire time maps to Long.MIN_VALUE, so an unfired event sorts before any fired one,
        // and two unfired events compare equal.
        long firedTime = this.firedTime == null ? Long.MIN_VALUE : this.firedTime;
        long dataFiredTime = data.firedTime == null ? Long.MIN_VALUE : data.firedTime;
        return Long.valueOf(firedTime).compareTo(dataFiredTime);
    }
}
