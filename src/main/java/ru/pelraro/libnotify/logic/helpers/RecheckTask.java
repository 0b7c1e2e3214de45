/*
 * Delayed worker-handler callback that reruns InAppEventsHandler.fireIfReady after the wait.
 */
package ru.pelraro.libnotify.logic.helpers;

final class RecheckTask implements Runnable {

    final InAppEventsHandler handler;

    RecheckTask(InAppEventsHandler stateHandler) {
        this.handler = stateHandler;
    }

    @Override
    public void run() {
        handler.fireIfReady();
    }
}
