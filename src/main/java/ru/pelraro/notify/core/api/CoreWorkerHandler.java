package ru.pelraro.notify.core.api;

import android.os.Message;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;

import ru.pelraro.notify.core.utils.components.MessageBusCallbacks;

/**
 * An API to interact with notify core worker thread
 */
public interface CoreWorkerHandler {

    /**
     * CoreWorker implements this, and DaggerCoreComponent hands out a single worker through get().
     */
    MessageBusCallbacks getCallbacks();

    void sendMessage(@NonNull final Message updateMessage);

    void enqueueTask(@NonNull TaskBatch batch);

    void cancelMessage(@NonNull final Message message);

    void shutdown();

    /**
     * Background notify tasks can be executed in this pool
     */
    ExecutorService getExecutor();

}
