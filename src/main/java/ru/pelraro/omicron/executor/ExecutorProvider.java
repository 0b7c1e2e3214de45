package ru.pelraro.omicron.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;

/**
 * Gives the executor that update logic runs retrievals on.
 */
public interface ExecutorProvider {

    @NonNull
    ExecutorService getExecutor();
}
