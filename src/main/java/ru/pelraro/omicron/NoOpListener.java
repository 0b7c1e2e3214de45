/*
 * Implements every RetrieverListener callback with an empty body, so subclasses override only the
 * events they need; it is abstract and must be subclassed, as OmicronConfig's default listener is.
 */
package ru.pelraro.omicron;

import java.io.IOException;

import ru.pelraro.omicron.retriever.ParseException;

/**
 * No op listener for default callbacks to be overridden
 */
public abstract class NoOpListener implements RetrieverListener {

    @Override
    public void onRetry(final DataId dataId, final int tryNumber) {
    }

    @Override
    public void onIoError(final DataId dataId, final IOException e) {
    }

    @Override
    public void onCacheChecked(final DataId dataId, final boolean hit) {
    }

    @Override
    public void onParseError(final DataId dataId, final ParseException e) {
    }

    @Override
    public void onComplete(final DataId dataId) {
    }

    @Override
    public void onSuccess(final DataId dataId) {
    }

    @Override
    public void onUpdated(final DataId dataId) {
    }

    @Override
    public void onStart(final DataId dataId) {
    }

    @Override
    public void onReady(final DataId dataId) {
    }

    @Override
    public void onError(final Throwable cause) {
    }

    /**
     * LogicFactory calls this when wait-for-actual stops waiting for the network.
     */
    @Override
    public void onTimeout(final DataId dataId) {
    }

    /**
     * Called when no cached entry exists and an empty data object is used instead.
     */
    @Override
    public void onMiss(final DataId dataId) {
    }

}
