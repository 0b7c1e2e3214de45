/*
 * Static entry point that lazily builds the library's single core component and routes messages,
 * GCM payloads and lifecycle calls into it. The factory, the component and the two server ids are
 * volatile fields created with double-checked locking on the class monitor. initComponent runs the
 * queued pending tasks once, then getComponent builds the Dagger component from the shared
 * InternalFactory after giving it the context, and the component's worker handler receives the
 * messages. GCM work is gated by isReady and, for incoming messages, by the server id matching one
 * of the two resolved ids.
 */
package ru.pelraro.notify.core.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.notify.core.res.StringIds;
import ru.pelraro.notify.core.gcm.GcmProcessService;
import ru.pelraro.notify.core.storage.InstallationVerifier;
import ru.pelraro.notify.core.storage.InstanceStorage;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.ActivityStateListener;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public final class NotifyApi {
    
    /**
     * Set only after every pending task has returned; once true, initComponent skips the lock.
     */
    private static volatile boolean initialized;
    /**
     * InternalFactory is given a Context in getComponent, hence the static-leak lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile InternalFactory factory;

    /**
     * Built once in getComponent; release shuts down its worker but keeps the reference, so later
     * calls reuse the same component.
     */
    private static volatile CoreComponent component;
    /**
     * Resolved on first use from resources or the manifest; once set, including to the literal
     * "empty", they are not read again.
     */
    private static volatile String libnotifyServerId, libverifyServerId;
    /**
     * Added under the class lock. The list is read only once, during the first initComponent, so a
     * task added after that never runs.
     */
    private static final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    
    /**
     * The volatile read outside the lock avoids locking after the first creation.
     */
    public static InternalFactory getFactory() {
        if (factory == null) {
            synchronized (NotifyApi.class) {
                if (factory == null) {
                    factory = new InternalFactory();
                }
            }
        }
        return factory;
    }
    
    /**
     * Builds the component if needed, running pending tasks first, then forwards the message to
     * its worker handler.
     */
    public static void processMessage(@NonNull final Context context ,@NonNull final Message message) {
        initComponent(context).sendMessage(message);
    }

    public static void processGcmMessage(@NonNull final Context context,
                                          @NonNull final String serverId,
                                          @NonNull final Map<String, String> data) {
        // The id check runs first and may resolve and cache both server ids; processing also needs
        // a stored instance or a verified installation.
        if (isServerIdValid(context, serverId) && isReady(context)){
            GcmProcessService.processMessage(context, serverId, data);
        }
    }

    public static void addPendingTask(@NonNull final Runnable task) {
        synchronized (NotifyApi.class) {
            pendingTasks.add(task);
        }
    }

    public static boolean isServerIdValid(@NonNull final Context context,
                                          @NonNull final String id) {
        // Both getters resolve their ids on first use; the id is valid if it equals either one.
        return TextUtils.equals(id, getLibnotifyServerId(context)) || TextUtils.equals(id, getLibverifyServerId(context));
    }

    /**
     * Pending tasks run under the class lock on whichever thread arrives first, so other callers
     * wait for them. If a task throws, the flag stays false and every task runs again on the next
     * call.
     */
    private static CoreWorkerHandler initComponent(@NonNull final Context context) {
        if (!initialized) {
            synchronized (NotifyApi.class) {
                if (!initialized) {
                    // pending tasks are executed once, before getting component
                    for (final Runnable task : pendingTasks) {
                        task.run();
                    }
                    initialized = true;
                }
            }
        }
        // The component is built after the tasks, so tasks run before the Dagger graph exists.
        return getComponent(context).get();
    }
    
    public static void release() {
        // Does not force creation; if no component was built, nothing happens.
        if (component != null) {
            component.get().shutdown();
        }
    }
    
    /**
     * Clears the library's state: every component drops its stored data on API_RESET.
     */
    public static void reset(@NonNull final Context context) {
        // The (Object) cast fixes which createMessage overload receives the null payload.
        processMessage(context, MessageBusUtils.createMessage(BusMessageType.API_RESET, (Object) null));
    }

    public static void dispatchMessage(@NonNull final Context context ,@NonNull final Message message) {
        initComponent(context).sendMessage(message);
    }
    
    public static boolean isReady(@NonNull final Context context) {
        // Checks storage only, so it works before the component exists.
        return InstanceStorage.hasInstance(context) || InstallationVerifier.isInstalled(context);
    }

    public static void startGcmService(@NonNull final Context context) {
        if (!isReady(context)) {
            return;
        }

        GcmProcessService.start(context);
    }

    public static void initializeAsync(@NonNull final Context context) {
        // A new single-thread executor per call. shutdown lets the submitted task finish and then
        // ends the thread, and the caller does not wait for it.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override public final void run() {
                initComponent(context);
            }});
        executor.shutdown();
    }
    
    @NonNull
    public static CoreComponent getComponent(@NonNull final Context context) {
        if (component == null) {
            synchronized (NotifyApi.class) {
                if (component == null) {
                    // The context reaches the factory only on the first build; contexts passed on
                    // later calls are ignored.
                    final InternalFactory factory = NotifyApi.getFactory();
                    factory.setContext(context);
                    component = DaggerCoreComponent.builder()
                            .setModule(factory)
                            .build();
                    // Activity-state tracking is registered once, together with creation.
                    ActivityStateListener.register(context, component.getComponents());
                }
            }
        }
        return component;
    }

    public static String getLibnotifyServerId(@NonNull final Context context) {
        if (libnotifyServerId == null) {
            synchronized (NotifyApi.class) {
                if (libnotifyServerId == null) {
                    // A non-empty resource value wins; the manifest is read only when the resource
                    // is empty.
                    final String resId = context.getResources().getString(StringIds.libnotify_server_id);
                    if (!TextUtils.isEmpty(resId)) {
                        libnotifyServerId = resId;
                    } else {
                        final String serverId = CoreUtils.getManifestValue(context, "ru.pelraro.libnotify.server_id");
                        final boolean debugLogs = getFactory().getDebugConfig().isDebugEnabled();
                        if (!TextUtils.isEmpty(serverId)) {
                            // A "server_id:" prefix is stripped, e.g. "server_id:123" gives "123".
                            // A bare prefix or a missing value is stored as "empty" and logged, as
                            // an error with debug on and as a warning otherwise.
                            if (serverId.startsWith("server_id:")) {
                                final String id = serverId.substring("server_id:".length());
                                if (!TextUtils.isEmpty(id)) {
                                    libnotifyServerId = id;
                                } else {
                                    libnotifyServerId = "empty";
                                    if (debugLogs) {
                                        Logger.error("InternalFactory", "%s server id provided in Manifest is illegal", "Libnotify");
                                    } else {
                                        Logger.warn("InternalFactory", "%s server id provided in Manifest is illegal", "Libnotify");
                                    }
                                }
                            } else {
                                libnotifyServerId = serverId;
                            }
                        } else {
                            libnotifyServerId = "empty";
                            if (debugLogs) {
                                Logger.error("InternalFactory",
                                        "%s server id must be provided ether in an application Manifest or in %s.xml (see %sFactory class javadoc)",
                                        "Libnotify", "libnotify", "Notification");
                            } else {
                                Logger.warn("InternalFactory",
                                        "%s server id must be provided ether in an application Manifest or in %s.xml (see %sFactory class javadoc)",
                                        "Libnotify", "libnotify", "Notification");
                            }
                        }
                    }
                }
            }
        }

        return libnotifyServerId;
    }

    /**
     * Same resolution as getLibnotifyServerId, using the libverify resource, manifest key and log
     * labels.
     */
    public static String getLibverifyServerId(@NonNull final Context context) {
        if (libverifyServerId == null) {
            synchronized (NotifyApi.class) {
                if (libverifyServerId == null) {
                    final String resId = context.getResources().getString(StringIds.libverify_server_id);
                    if (!TextUtils.isEmpty(resId)) {
                        libverifyServerId = resId;
                    } else {
                        final String serverId = CoreUtils.getManifestValue(context, "ru.pelraro.libverify.server_id");
                        final boolean debugLogs = getFactory().getDebugConfig().isDebugEnabled();
                        if (!TextUtils.isEmpty(serverId)) {
                            if (serverId.startsWith("server_id:")) {
                                final String id = serverId.substring("server_id:".length());
                                if (!TextUtils.isEmpty(id)) {
                                    libverifyServerId = id;
                                } else {
                                    libverifyServerId = "empty";
                                    if (debugLogs) {
                                        Logger.error("InternalFactory", "%s server id provided in Manifest is illegal", "Libverify");
                                    } else {
                                        Logger.warn("InternalFactory", "%s server id provided in Manifest is illegal", "Libverify");
                                    }
                                }
                            } else {
                                libverifyServerId = serverId;
                            }
                        } else {
                            libverifyServerId = "empty";
                            if (debugLogs) {
                                Logger.error("InternalFactory",
                                        "%s server id must be provided ether in an application Manifest or in %s.xml (see %sFactory class javadoc)",
                                        "Libverify", "libverify", "Verification");
                            } else {
                                Logger.warn("InternalFactory",
                                        "%s server id must be provided ether in an application Manifest or in %s.xml (see %sFactory class javadoc)",
                                        "Libverify", "libverify", "Verification");
                            }
                        }
                    }
                }
            }
        }

        return libverifyServerId;
    }
}
