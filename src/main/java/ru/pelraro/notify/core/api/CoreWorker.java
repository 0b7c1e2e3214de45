/*
 * Routes the library's messages through one worker thread held by a WorkerThreadPool, which is
 * given this object as its listener. Messages and start-up tasks are posted to that thread's
 * handler, and handleMessage passes each message on to the MessageBus. The same pool supplies the
 * executor for background work. shutdown unregisters the receivers, then stops the executor, then
 * stops the worker thread.
 */
package ru.pelraro.notify.core.api;

import android.os.Message;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;

import dagger.Lazy;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusCallbacks;
import ru.pelraro.notify.core.utils.components.MessageBusListener;

/**
 * The core worker: one thread ("notify_core_worker") that delivers every bus message to its
 * listeners, in order, and runs the start-up refresh of each component; plus a pool for
 * background tasks.
 */
public final class CoreWorker implements CoreWorkerHandler, MessageBusListener {

    private final MessageBus messageBus;
    private final InternalFactory.RequestListener listener;
    private final InternalFactory.CoreSettings settings;
    /**
     * Within this class only shutdown calls get, so the ReceiverController is obtained through
     * Lazy at that point.
     */
    private final Lazy<ReceiverController> receivers;
    private final WorkerThreadPool pool;

    CoreWorker(@NonNull MessageBus messageBus,
               @NonNull Thread.UncaughtExceptionHandler exceptionHandler,
               @NonNull InternalFactory.RequestListener listener,
               @NonNull InternalFactory.CoreSettings settings,
               @NonNull RejectedExecutionHandler rejectedHandler,
               @NonNull Lazy<ReceiverController> receivers) {
        this.messageBus = messageBus;
        this.listener = listener;
        this.settings = settings;
        this.receivers = receivers;
        this.pool = new WorkerThreadPool(exceptionHandler, rejectedHandler, this);
    }

    @Override
    public boolean handleMessage(Message message) {
        messageBus.dispatch(message);
        return true;
    }

    @Override
    public MessageBusCallbacks getCallbacks() {
        return pool.worker.getHandler();
    }

    @Override
    public void sendMessage(@NonNull Message updateMessage) {
        getCallbacks().sendMessage(updateMessage);
    }

    @Override
    public void enqueueTask(@NonNull final TaskBatch batch) {
        getCallbacks().post(new Runnable() {
            @Override
            public void run() {
                // Each component is refreshed inside its own try. One that throws a
                // RuntimeException is logged and the rest of the batch still starts; flush runs
                // after all of them.
                for (Lazy<Refreshable> task : batch.getPendingTasks()) {
                    try {
                        task.get().refresh();
                    } catch (RuntimeException e) {
                        ErrorLogger.log("CoreWorker", e, "Failed to start %s", task);
                    }
                }
                batch.flush();
                Logger.debug("CoreWorker", "%d components started", batch.getPendingTasks().size());
            }
        });
    }

    @Override
    public void cancelMessage(@NonNull Message message) {
        // Removes every queued message with the same what code, not only this Message instance.
        getCallbacks().removeMessages(message.what);
    }

    @Override
    public void shutdown() {
        receivers.get().unregister(this);
        pool.executor.shutdown();
        pool.worker.shutdown();
    }

    @Override
    public ExecutorService getExecutor() {
        return pool.executor;
    }
}
