/*
 * Holds a limit and a list of timestamps for fire handling. Only the constructor sets limit.
 */
package ru.pelraro.libnotify.logic.storage.inapp;

import java.util.LinkedList;

import ru.pelraro.notify.core.utils.Gsonable;

public class NotifyFireHandlerData implements Gsonable {
    public int limit;
    /**
     * The list is final and starts empty. Callers add to and remove from it in place.
     */
    public final LinkedList<Long> timestamps = new LinkedList<>();

    private NotifyFireHandlerData() {}

    public NotifyFireHandlerData(int limit) {
        this.limit = limit;
    }
}
