package ru.pelraro.omicron;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Date;

import okhttp3.OkHttpClient;

import ru.pelraro.omicron.executor.DefaultExecutorProvider;
import ru.pelraro.omicron.executor.ExecutorProvider;
import ru.pelraro.omicron.interceptor.NetworkReceiver;
import ru.pelraro.omicron.interceptor.NetworkStateMonitor;
import ru.pelraro.omicron.interceptor.SessionCounterInterceptor;
import ru.pelraro.omicron.threading.Threads;
import ru.pelraro.omicron.timetable.TimetableStore;
import ru.pelraro.omicron.retriever.OkHttpSource;
import ru.pelraro.omicron.retriever.ResponseParser;
import ru.pelraro.omicron.retriever.RetrievalClient;
import ru.pelraro.omicron.utils.NetworkStateProvider;
import ru.pelraro.omicron.storage.DataStorage;
import ru.pelraro.omicron.storage.SerializationDataStorage;

public final class Omicron {

    /**
     * Created eagerly; it holds no logic until init or initWithClient runs.
     */
    private static final Omicron instance = new Omicron();

    private static SharedPreferences getPrefs(final Context context, final String type) {
        return context.getSharedPreferences("ru_pelraro_omicron_" + type, Context.MODE_PRIVATE);
    }

    private OmicronLogic logic;

    private Omicron() {
    }

    @NonNull
    private synchronized OmicronData getLatestData() {
        // Calling getInt before init throws here instead of returning the default value.
        if (logic == null) {
            throw new IllegalStateException("Trying to access latest data before method 'init' called");
        }
        return logic.getData();
    }

    @NonNull
    public static Omicron getInstance() {
        return instance;
    }

    /**
     * Initializes data retrieval client
     *
     * @param context Context
     * @param config  config of client
     */
    public synchronized void init(@NonNull final Context context,
                                  @NonNull final OmicronConfig config) {
        initWithClient(context, config, null, false);
    }

    /**
     * Initializes data retrieval client and optionally clears cache
     *
     * @param context      Context
     * @param config       config of client
     * @param client       client to use
     * @param resetStorage if true, cache will be cleared
     */
    public synchronized void initWithClient(@NonNull final Context context,
                                            @NonNull final OmicronConfig config,
                                            @Nullable final OkHttpClient client,
                                            final boolean resetStorage) {
        // Only the first call has any effect; later calls ignore their config, client and
        // resetStorage.
        if (logic != null) {
            return;
        }
        final DataStorage storage = new SerializationDataStorage(new File(context.getFilesDir(), "omicron"));
        final RetrievalClient retriever = new RetrievalClient(new OkHttpSource(client, config.debug), new ResponseParser(), config.listener);
        final TimetableStore timetable = new TimetableStore(getPrefs(context, "timetable"), Date::new);
        final ExecutorProvider executors = new DefaultExecutorProvider();
        //noinspection ConstantConditions
        final SessionCounter counter = new SessionCounter(getPrefs(context, "session_counter"), NetworkStateProvider.getVersionCode(context));
        // Counts one session per first init, before any request is built.
        counter.increment();
        //Creating interceptors
        config.interceptors.add(new NetworkReceiver(context, config.listener));
        config.interceptors.add(new NetworkStateMonitor(context));
        config.interceptors.add(new SessionCounterInterceptor(counter));
        //Creating and starting logic
        logic = new LogicFactory(storage, retriever, timetable, executors)
                .createLogic(config);
        // The store is cleared and the timetable reset before start(), so the first fetch finds no
        // cached data.
        if (resetStorage) {
            logic.clear();
            logic.reset();
        }
        // The first fetch runs on the calling thread while the lock is held; with WAIT_FOR_ACTUAL
        // this blocks for up to the configured timeout.
        logic.start();
        //Preheat data
        Threads.execute(() -> logic.getData().getHeaders());
    }


    /**
     * Get int value by key from data, this method may be called only after 'init'
     *
     * @param key          key to search
     * @param defaultValue default value which will be returned if value does not exists
     * @return found or default value
     */
    public int getInt(final String key, final int defaultValue) {
        // Not synchronized itself; getLatestData takes the lock.
        return getLatestData().getInt(key, defaultValue);
    }
}
