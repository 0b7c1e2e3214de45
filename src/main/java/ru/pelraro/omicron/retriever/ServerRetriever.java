package ru.pelraro.omicron.retriever;

import androidx.annotation.NonNull;

import ru.pelraro.omicron.DataId;
import ru.pelraro.omicron.OmicronData;

public interface ServerRetriever {

    enum Result {
        /**
         * New data, read by getResult()
         */
        SUCCESS,
        /**
         * The cached data is still current
         */
        NOT_MODIFIED,
        /**
         * Nothing retrieved; the listener was told why
         */
        ERROR
    }

    @NonNull
    Result retrieve(@NonNull DataId dataId, @NonNull RetrievalRequest request);

    /**
     * @return the data of the last retrieval that gave SUCCESS
     */
    OmicronData getResult();
}
