package ru.pelraro.notify.core.api;

import androidx.annotation.WorkerThread;

/**
 * An interface for outgoing data requests control
 * <p>
 * The caller can return {@link DataExchangeResolution#DISABLED} to block a data transfer
 */
public interface NetworkSyncInterceptor {

    /**
     * A type of data being transferred or expected to be transferred
     */
    enum DataRequestAction {

        /**
         * Outgoing data
         */
        UPLOAD,

        /**
         * Incoming data
         */
        DOWNLOAD,

    }

    /**
     * Returned by {@link #resolveDataExchange(int, DataRequestAction, int)} to combine incoming and outgoing
     * data control into one generic method
     *
     * @see DataRequestAction
     */
    enum DataExchangeResolution {

        /** The data transfer is allowed */
        ENABLED,

        /** The data transfer is disabled */
        DISABLED,

    }

    /**
     * Called to check if a {@code action} with network usage of {@code cost} should be performed
     * <p>
     * This can be called on a worker thread
     *
     * @param id an identifier of the request emitter
     * @param action a type of the expected data transfer
     * @param cost of the transfer
     * @return {@link DataExchangeResolution} to describe if the data transfer request should be denied
     */
    @WorkerThread
    DataExchangeResolution resolveDataExchange(int id, DataRequestAction action, int cost);

    /**
     * Called after a {@code action} with network usage of {@code cost} was performed
     * <p>
     * This can be called on a worker thread
     *
     * @param id an identifier of the request emitter
     * @param action a type of the occurred data transfer
     * @param cost of the transfer
     */
    @WorkerThread
    void reportDataExchange(int id, DataRequestAction action, int cost);

}
