/*
 * Callbacks for retrieval and cache events, most keyed by the DataId they concern; onError gets
 * only a cause.
 */
package ru.pelraro.omicron;

import java.io.IOException;

import ru.pelraro.omicron.retriever.ParseException;

public interface RetrieverListener {

    void onRetry(DataId dataId, int tryNumber);

    void onIoError(DataId dataId, IOException e);

    /**
     * LogicFactory passes the timetable's expiry check for the cached entry as hit.
     */
    void onCacheChecked(DataId dataId, boolean hit);

    void onParseError(DataId dataId, ParseException e);

    void onComplete(DataId dataId);

    void onSuccess(DataId dataId);

    void onUpdated(DataId dataId);

    void onStart(DataId dataId);

    void onReady(DataId dataId);

    void onError(Throwable cause);

    void onTimeout(DataId dataId);

    void onMiss(DataId dataId);
}
