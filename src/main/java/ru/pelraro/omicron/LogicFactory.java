/*
 * Builds the update strategy named in the config and runs it against shared storage, retriever,
 * timetable and executors, all keyed by one DataId made from the config's URL and app id. start()
 * must run before getData(): it calls the strategy's fetch(), stores the result and fires onStart.
 * Cache-only reads storage alone, wait-for-actual blocks on a network fetch up to the timeout, and
 * the default answers from cache and refreshes in the background.
 */
package ru.pelraro.omicron;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.omicron.executor.ExecutorProvider;
import ru.pelraro.omicron.timetable.TimetableGate;
import ru.pelraro.omicron.retriever.RetrievalRequest;
import ru.pelraro.omicron.retriever.ServerRetriever;
import ru.pelraro.omicron.storage.DataStorage;

class LogicFactory {

    private final DataStorage storage;
    private final ServerRetriever retriever;
    private final TimetableGate timetable;
    private final ExecutorProvider executors;

    LogicFactory(final DataStorage storage, final ServerRetriever retriever, final TimetableGate timetable, final ExecutorProvider executors) {
        this.storage = storage;
        this.retriever = retriever;
        this.timetable = timetable;
        this.executors = executors;
    }


    OmicronLogic createLogic(final OmicronConfig config) {
        switch (config.updateBehaviour) {
            case WAIT_FOR_ACTUAL:
                return new WaitForActualLogic(config);
            case CACHE_ONLY:
                return new CacheOnlyLogic(config);
            case DEFAULT:
            default:
                return new DefaultLogic(config);
        }
    }

    abstract class AbstractLogic implements OmicronLogic {

        /**
         * Holds what getData() returns; start() and background update() calls both write it from
         * different threads.
         */
        private final AtomicReference<OmicronData> dataRef;
        final OmicronConfig config;
        final DataId dataId;
        /**
         * Set only by start(), and its being non-null is what checkInitialized() treats as
         * started.
         */
        private OmicronData data;

        AbstractLogic(final OmicronConfig config) {
            dataRef = new AtomicReference<>();
            this.config = config;
            final String url = (new Uri.Builder())
                    .scheme(config.scheme)
                    .encodedAuthority(config.host)
                    .path(config.path)
                    .toString();
            this.dataId = new DataId(url, config.appId);
        }

        private void checkInitialized() {
            if (data == null) {
                throw new IllegalStateException("init() must be called before any access to logic");
            }
        }

        abstract OmicronData fetch();

        /**
         * Conditional request carrying the cached entry's status code, ETag and headers plus the
         * config's environment, app version and interceptors; used only when a cached copy exists.
         */
        RetrievalRequest buildRequest(final OmicronData data) {
            final RetrievalRequest.RetrievalRequestBuilder builder = RetrievalRequest.builder();
            builder.setStatusCode(data.getStatusCode());
            builder.setEtag(data.getEtag());
            builder.setHeaders(data.getHeaders());
            builder.setEnvironment(config.environment);
            builder.setAppVersion(config.appVersion);
            builder.setInterceptors(config.interceptors);
            return builder.build();
        }

        @Override
        public final void start() {
            // The compare-and-set below stores the fetched data only if dataRef still holds this
            // earlier value, so an update() that finished first is not overwritten by older cached
            // data.
            final OmicronData previous = dataRef.get();
            data = fetch();
            dataRef.compareAndSet(previous, data);
            notifyStart();
        }

        @Override
        public void reset() {
            timetable.reset(dataId);
        }

        @Override
        @NonNull
        public final OmicronData getData() {
            // Throws IllegalStateException until start() has finished its fetch().
            checkInitialized();
            return dataRef.get();
        }

        RetrievalRequest buildDefaultRequest() {
            final RetrievalRequest.RetrievalRequestBuilder builder = RetrievalRequest.builder();
            builder.setEnvironment(config.environment);
            builder.setAppVersion(config.appVersion);
            builder.setInterceptors(config.interceptors);
            return builder.build();
        }

        /**
         * Reports through onCacheChecked whether the timetable considers this entry older than
         * cacheTtlMinutes.
         */
        void notifyCacheState() {
            config.listener.onCacheChecked(dataId, timetable.isExpired(dataId, config.cacheTtlMinutes, TimeUnit.MINUTES));
        }

        void notifyMiss() {
            config.listener.onMiss(dataId);
        }

        void notifyStart() {
            config.listener.onStart(dataId);
        }

        void notifySuccess() {
            config.listener.onSuccess(dataId);
        }

        void notifyTimeout() {
            config.listener.onTimeout(dataId);
        }

        /**
         * Replaces the current data and tells the listener; runs on executor threads after a
         * successful retrieval.
         */
        void update(final OmicronData data) {
            dataRef.set(data);
            config.listener.onUpdated(dataId);
        }

        @Override
        public void clear() {
            storage.clear();
        }
    }


    class CacheOnlyLogic extends AbstractLogic {

        CacheOnlyLogic(final OmicronConfig config) {
            super(config);
        }

        /**
         * Returns the stored entry, or an empty OmicronData on a miss; this class never calls
         * update(), so the data stays as loaded.
         */
        @Override
        OmicronData fetch() {
            OmicronData data = storage.load(dataId);
            if (data == null) {
                data = OmicronData.builder().build();
                notifyMiss();
            } else {
                notifyCacheState();
            }
            return data;
        }
    }

    class WaitForActualLogic extends AbstractLogic {
        private ExecutorService executorService;

        WaitForActualLogic(final OmicronConfig config) {
            super(config);
            executorService = executors.getExecutor();
        }

        @Override
        OmicronData fetch() {
            // Retrieval runs on the provider's executor so this thread can wait on it with a
            // timeout.
            final Future<OmicronData> future = executorService.submit(() -> {
                OmicronData data = null;
                // SUCCESS has no break and falls into NOT_MODIFIED, so both stamp the update time
                // while only SUCCESS saves and publishes data; any other result leaves data null.
                switch (retriever.retrieve(dataId, buildDefaultRequest())) {
                    case SUCCESS:
                        data = retriever.getResult();
                        storage.save(dataId, data);
                        update(data);
                    case NOT_MODIFIED:
                        timetable.setLastUpdated(dataId, new Date());
                        break;
                }
                return data;
            });
            OmicronData data = null;
            // Float seconds to milliseconds, e.g. 2.5 gives 2500; the builder's default of 0 means
            // get() returns only if the task has already finished.
            long timeoutMillis = (long)(config.timeoutSeconds * 1000.0f);
            try {
                data = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                if (data != null) {
                    notifySuccess();
                }
            } catch (ExecutionException | InterruptedException ex) {
                //Do nothing
            } catch (TimeoutException ex) {
                // The task is not cancelled, so a late success still saves its result and calls
                // update().
                notifyTimeout();
            }
            // Falls back to the cache whenever nothing fresh arrived, whether after NOT_MODIFIED,
            // a timeout or an exception; with no cache an empty OmicronData is returned and onMiss
            // fires.
            if (data == null) {
                data = storage.load(dataId);
                if (data == null) {
                    data = OmicronData.builder().build();
                    notifyMiss();
                } else {
                    notifyCacheState();
                }
            }
            return data;
        }
    }

    class DefaultLogic extends AbstractLogic {
        private Executor executor;

        DefaultLogic(final OmicronConfig config) {
            super(config);
            executor = executors.getExecutor();
        }

        @Override
        OmicronData fetch() {
            // Answers at once from cache or with an empty object, choosing a conditional request
            // when a cached copy exists and an unconditional one on a miss.
            OmicronData data = storage.load(dataId);
            RetrievalRequest request;
            if (data == null) {
                data = OmicronData.builder().build();
                request = buildDefaultRequest();
                notifyMiss();
            } else {
                request = buildRequest(data);
                notifyCacheState();
            }
            final RetrievalRequest finalRequest = request;
            executor.execute(() -> {
                // The network is used only when the last update is older than cacheTtlMinutes,
                // e.g. 1440 with the builder default.
                if (timetable.isExpired(dataId, config.cacheTtlMinutes, TimeUnit.MINUTES)) {
                    switch (retriever.retrieve(dataId, finalRequest)) {
                        case SUCCESS:
                            // The fresh result reaches callers through update() after fetch() has
                            // already returned the cached copy; later getData() calls see it.
                            storage.save(dataId, retriever.getResult());
                            update(retriever.getResult());
                        case NOT_MODIFIED:
                            timetable.setLastUpdated(dataId, new Date());
                            break;
                    }
                }
            });
            return data;
        }
    }
}
