/*
 * A group of pending refresh tasks, each built lazily, for CoreWorkerHandler.enqueueTask.
 */
package ru.pelraro.notify.core.api;

import java.util.List;

import dagger.Lazy;

public interface TaskBatch {

    List<Lazy<Refreshable>> getPendingTasks();

    void flush();

}
