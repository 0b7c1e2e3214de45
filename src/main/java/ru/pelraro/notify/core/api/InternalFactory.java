/*
 * Holds the process-wide values the core components are built from: the application context, the
 * background and network modes, the debug switches, and the handlers for uncaught exceptions and
 * rejected tasks. The setter-written fields are volatile, and settings reads them on every call. A
 * mode changed later is therefore seen by components that already hold settings.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.OptionalHelper;

/**
 * The core module: the application context and the settings every component is built with. One
 * instance per process, from NotifyApi.getFactory().
 */
public final class InternalFactory {

    /** Log switches for the requests and message tracing of the library. */
    public static final class RequestListener {
        /**
         * One flag drives isDebugEnabled, isExtendedLogEnabled and isTraceEnabled, so they cannot
         * be switched separately.
         */
        private volatile boolean debug;

        public boolean isDebugEnabled() {
            return debug;
        }

        public boolean isExtendedLogEnabled() {
            return debug;
        }

        public boolean isTraceEnabled() {
            return debug;
        }

        public void setDebugEnabled(boolean debug) {
            this.debug = debug;
        }

        private volatile PreferenceEditor editor;

        /** Requests are filled from the override editor instead of live values. */
        public boolean isDebugMode() {
            // Needs both the flag and an editor: with debug on and no editor set, it returns
            // false.
            return debug && editor != null;
        }

        /** The editor of request overrides for debugging, if one was set. */
        @Nullable
        public PreferenceEditor getEditor() {
            return editor;
        }

        public void setEditor(@Nullable PreferenceEditor editor) {
            this.editor = editor;
        }
    }

    /** The modes the application chose for background work and network use. */
    public interface CoreSettings {
        @NonNull
        BackgroundAwakeMode getBackgroundAwakeMode();

        @NonNull
        NetworkSyncMode getNetworkSyncMode();
    }

    private volatile Context context;
    private volatile BackgroundAwakeMode backgroundAwakeMode = BackgroundAwakeMode.DEFAULT;
    private volatile NetworkSyncMode networkSyncMode = NetworkSyncMode.DEFAULT;
    private final RequestListener requestListener = new RequestListener();

    /**
     * Returns the current field values rather than copies taken when it was built. Calling
     * setNetworkSyncMode after start therefore changes the next ApiClientImpl.isEnabled answer.
     */
    private final CoreSettings settings = new CoreSettings() {
        @NonNull
        @Override
        public BackgroundAwakeMode getBackgroundAwakeMode() {
            return backgroundAwakeMode;
        }

        @NonNull
        @Override
        public NetworkSyncMode getNetworkSyncMode() {
            return networkSyncMode;
        }
    };

    private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // Only logs; the thread that threw still ends.
            ErrorLogger.log("InternalFactory", e, "Uncaught exception on %s", thread.getName());
        }
    };

    /**
     * Overrides the DiscardPolicy method, so a rejected task is logged with an
     * IllegalStateException and dropped. It is neither run nor thrown to the caller.
     */
    private final RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.DiscardPolicy() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            ErrorLogger.log("InternalFactory", new IllegalStateException("rejected"), "Task %s rejected", r);
        }
    };

    public void setContext(@NonNull Context context) {
        // Keeps the application context when there is one, so no Activity is held for the life of
        // the process. If getApplicationContext returns null, the given context is kept instead.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        // Null until setContext is first called.
        return context;
    }

    public void setBackgroundAwakeMode(@NonNull BackgroundAwakeMode mode) {
        this.backgroundAwakeMode = mode;
    }

    public void setNetworkSyncMode(@NonNull NetworkSyncMode mode) {
        this.networkSyncMode = mode;
    }

    /**
     * Returns the same RequestListener object as getRequestListener.
     */
    public RequestListener getDebugConfig() {
        return requestListener;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }

    public CoreSettings getSettings() {
        return settings;
    }

    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    public RejectedExecutionHandler getRejectedExecutionHandler() {
        return rejectedExecutionHandler;
    }

    /** An optional helper the application may supply; none by default. */
    @Nullable
    public OptionalHelper getOptionalHelper() {
        return null;
    }
}
