/*
 * Coordinates bitmap loading on the dispatcher thread, with at most one ImageDownloadTask per url
 * in tasks. Each task checks the shared memory cache, then the storage cache, and only then
 * submits a content request. Requests finish through the message bus: handleMessage matches
 * SERVER_ACTION_* messages to a task by url, decodes the returned stream or reports failure, and
 * runs the task's callbacks, the first of which drops the task from tasks. Batches group tasks
 * under a random id in pendingBatches and post one NOTIFY_DOWNLOAD_BATCH message: true when every
 * url succeeded, false on the first failure. Messages arrive only after refresh has subscribed.
 */
package ru.pelraro.libnotify.storage.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.events.EventStorage;
import dagger.Lazy;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.requests.response.ContentApiResponse;
import ru.pelraro.libnotify.storage.Cache;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.requests.RequestStorage;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusListener;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public final class ImageDownloadManager implements ImageLoader, MessageBusListener {

    /**
     * Shared by every manager and by DispatchDownloadTask. Whichever path first needs a task
     * creates it, and APP_ON_LOW_MEMORY empties it.
     */
    @Nullable
    static LruCache<String, Bitmap> bitmapCache;

    @NonNull
    Lazy<RequestFactory> requestFactory;
    /**
     * Its callbacks handler defines the thread that loadBitmap, startBatchDownload and
     * ImageDownloadTask.load require.
     */
    @NonNull
    CoreWorkerHandler dispatcher;
    @NonNull
    NotifyRequestFactory requestBuilder;
    @NonNull
    MessageBus messageBus;

    /**
     * Holds one in-flight task per url. RemoveTaskCallback removes the entry on the first
     * delivery, so a later request for the same url creates a fresh task.
     */
    @NonNull
    final Map<String, ImageDownloadTask> tasks = new HashMap<>();
    /**
     * Maps a batch id to the tasks of that batch that have not yet delivered a bitmap. The entry
     * is removed when the batch's result message is posted.
     */
    @NonNull
    final Map<String, List<ImageDownloadTask>> pendingBatches = new HashMap<>();
    @NonNull
    Lazy<Cache> storageProvider;
    @NonNull
    private Context context;
    @NonNull
    private Lazy<EventStorage> eventSender;
    /**
     * Batch whose urls are still being enqueued by startBatchDownload; its result is posted after.
     */
    @Nullable
    private String enqueuingBatchId;

    /**
     * Only stores dependencies; nothing is subscribed until refresh. The Lazy wrappers defer
     * resolving the request factory, storage cache and event storage until first use.
     */
    public ImageDownloadManager(@NonNull Lazy<RequestFactory> requestFactory,
                                @NonNull NotifyRequestFactory requestBuilder,
                                @NonNull MessageBus messageBus,
                                @NonNull Lazy<Cache> streamProvider,
                                @NonNull CoreWorkerHandler dispatcher,
                                @NonNull Context context,
                                @NonNull Lazy<EventStorage> eventSenderProvider) {
        this.requestFactory = requestFactory;
        this.requestBuilder = requestBuilder;
        this.messageBus = messageBus;
        this.storageProvider = streamProvider;
        this.dispatcher = dispatcher;
        this.context = context;
        this.eventSender = eventSenderProvider;
    }

    /**
     * Adds url to batch batchId and starts its load. Returns true when the url is empty or the
     * load produced a bitmap at once. Returns false when the load was deferred to a network
     * request, the task was already busy, or load threw. For example, a url already in the memory
     * cache returns true after its callbacks, including this batch's, have already run
     * synchronously.
     */
    private boolean enqueueUrl(@NonNull final String url, @NonNull final String batchId) {
        if (TextUtils.isEmpty(url)) {
            Logger.debug("NotifyDownloadManagerImpl", "Url for %s empty", batchId);

            // An empty url counts as satisfied and joins no queue, so it never holds the batch
            // open.
            return true;
        }
        ImageDownloadTask currentTask = tasks.get(url);
        if (currentTask == null) {
            if (bitmapCache == null) {
                bitmapCache = new BitmapCache(this);
            }
            currentTask = new ImageDownloadTask(url, bitmapCache, storageProvider);
            tasks.put(url, currentTask);
            // Added before any other callback, so the task leaves tasks before batch and caller
            // callbacks see the result.
            currentTask.callbacks.add(new RemoveTaskCallback(this, url) );
        }

        if (currentTask == null) {
            Logger.error("NotifyDownloadManagerImpl", "Can't download %s for %s", url, batchId);

            return true;
        }
        List<ImageDownloadTask> currentQueue = pendingBatches.get(batchId);
        if (currentQueue == null) {
            currentQueue = new ArrayList<>(4);
            pendingBatches.put(batchId, currentQueue);
        }
        // The task is queued before load runs because load may deliver synchronously, and the
        // batch callback must then find it here. Tasks compare equal by url. If a url is listed
        // twice while its task is pending, it sits in the queue twice, and each of its two
        // callbacks removes one copy.
        currentQueue.add(currentTask);

        final ImageDownloadTask finalCurrentTask1 = currentTask;
        // On success, removes this task from the batch queue; once the queue is empty, posts
        // NOTIFY_DOWNLOAD_BATCH with true. A null bitmap ends the whole batch at once with false.
        // After that, later deliveries for the batch find no queue and do nothing.
        currentTask.callbacks.add(new BitmapCallback() {
            @Override
            public final void onBitmapLoaded(@Nullable Bitmap bitmap) {
                if (bitmap != null) {
                    List<ImageDownloadTask> currentQueue = pendingBatches.get(batchId);
                    if (currentQueue != null) {
                        if (!currentQueue.remove(finalCurrentTask1)) {
                            Logger.error("NotifyDownloadManagerImpl", "Not found %s in %s", finalCurrentTask1.url, batchId);
                        } else {
                            Logger.debug("NotifyDownloadManagerImpl", "Remove %s from %s queue", finalCurrentTask1.url, batchId);
                        }
                        // While startBatchDownload is still looping, an empty queue only means the
                        // urls seen so far are done. Posting is then left to startBatchDownload
                        // after its loop.
                        if (currentQueue.isEmpty() && !batchId.equals(enqueuingBatchId)) {
                            pendingBatches.remove(batchId);
                            messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_DOWNLOAD_BATCH, batchId, true));
                        }
                    }
                } else {
                    pendingBatches.remove(batchId);
                    messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_DOWNLOAD_BATCH, batchId, false));
                }
            }
        });
        try {
            // A non-null result means the bitmap came from memory or storage and has already been
            // delivered to the callbacks.
            return currentTask.load(requestBuilder, requestFactory.get(), dispatcher) != null;
        } catch (Exception e) {
            ErrorLogger.log("NotifyDownloadManagerImpl", e, "Failed init download %s for %s", url, batchId);

            return false;
        }
    }

    @Nullable
    @Override
    public final Bitmap loadBitmap(@NonNull String url, @Nullable String id) {
        // A cache hit returns at once. loadBitmap registers no callback of its own, so after a
        // miss the caller sees a later result only through the cache on a later call.
        if (dispatcher.getCallbacks().isCurrentThread()) {
            Bitmap bitmap = bitmapCache != null ? bitmapCache.get(url) : null;
            if (bitmap != null) {
                return bitmap;
            }
        } else {
            throw new IllegalStateException("This method must be called from the dispatcher thread.");
        }
        Logger.error("NotifyDownloadManagerImpl",
                "Not found bitmap in cache in %s. All current urls for download: %s", url, Arrays.toString(tasks.keySet().toArray()));
        ImageDownloadTask task = tasks.get(url);
        if (task == null) {
            if (bitmapCache == null) {
                bitmapCache = new BitmapCache(this);
            }
            task = new ImageDownloadTask(url, bitmapCache, storageProvider);
            tasks.put(url, task);
            task.callbacks.add(new RemoveTaskCallback(this, url) );
        }

        try {
            // Returns a bitmap decoded from the storage cache. Returns null when the task is busy
            // or a network request was submitted. An empty url makes load notify callbacks with
            // null and throw; the exception is logged here and the method returns null.
            return task.load(requestBuilder, requestFactory.get(), dispatcher);
        } catch (Exception e) {
            ErrorLogger.log("NotifyDownloadManagerImpl", e, "Failed init download %s for %s", url, id);
        }

        return null;
    }

    @Nullable
    @Override
    public final String startBatchDownload(@NonNull List<String> urls) {
        // Batch state lives in plain HashMaps and the enqueuingBatchId field, so the method
        // insists on the dispatcher thread.
        if (!dispatcher.getCallbacks().isCurrentThread()) {
            throw new IllegalStateException("This method must be called from the dispatcher thread.");
        }
        if (urls == null || urls.isEmpty()) {
            Logger.debug("NotifyDownloadManagerImpl", "Urls is empty");

            return null;
        }
        boolean result = true;
        String uuid = UUID.randomUUID().toString();
        // Regenerates the id until it names no open batch, so two batches never share a queue.
        while (pendingBatches.containsKey(uuid)) {
            uuid = UUID.randomUUID().toString();
            Logger.debug("NotifyDownloadManagerImpl", "Found duplicate uuid %s, generate new: %s", uuid);
        }
        Logger.debug("NotifyDownloadManagerImpl", "Start downloading task %s for urls %s", uuid, Arrays.toString(urls.toArray()));
        // Marks the batch as enqueuing, so synchronous deliveries during the loop cannot post the
        // result early.
        enqueuingBatchId = uuid;
        for (String url : urls) {
            // The &= keeps looping after a false, so every url is enqueued. result stays true only
            // if each url was empty or loaded at once.
            result &= this.enqueueUrl(url, uuid);
        }
        enqueuingBatchId = null;
        // Covers urls that all finished synchronously: their deliveries emptied the queue during
        // the loop without posting. A null queue, as when every url was empty, posts nothing.
        List<ImageDownloadTask> batchQueue = pendingBatches.get(uuid);
        if (batchQueue != null && batchQueue.isEmpty()) {
            pendingBatches.remove(uuid);
            messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_DOWNLOAD_BATCH, uuid, true));
        }

        // null when every url was empty or already available as a bitmap
        return result ? null : uuid;
    }

    @Override
    public final void loadBitmapAsync(@NonNull String url, @NonNull BitmapCallback callback, @Nullable String id) {
        if (!dispatcher.getCallbacks().isCurrentThread()) {
            dispatcher.getCallbacks().post(new DispatchDownloadTask(this, url, callback, id));
        } else {
            ImageDownloadTask task = tasks.get(url);
            if (task == null) {
                if (bitmapCache == null) {
                    bitmapCache = new BitmapCache(this);
                }
                task = new ImageDownloadTask(url, bitmapCache, storageProvider);
                tasks.put(url, task);
                task.callbacks.add(new RemoveTaskCallback(this, url) );
            }
            task.callbacks.add(callback);

            try {
                task.load(this.requestBuilder, requestFactory.get(), dispatcher);
            } catch (Exception e) {
                ErrorLogger.log("NotifyDownloadManagerImpl", e, "Failed init download %s for %s", url, id);
            }
        }
    }

    @Override
    public final void refresh() {
        messageBus.subscribe(
                Arrays.asList(BusMessageType.SERVER_ACTION_FAILURE, BusMessageType.SERVER_ACTION_REMOVED, BusMessageType.SERVER_ACTION_RESULT, BusMessageType.APP_ON_LOW_MEMORY),
                this);
        File file = context.getCacheDir();
        long freeSpace = file.getFreeSpace();
        long totalSpace = file.getTotalSpace();
        Logger.debug("NotifyDownloadManagerImpl", "Storage %s/%s=%s", freeSpace, totalSpace,  100 * freeSpace / totalSpace);
        // Uses an integer percentage. For example, 5 free out of 64 total gives 100*5/64 = 7,
        // which is at most 10, so it sends an OnLowStorage event with "5/64" and posts
        // APP_ON_LOW_STORAGE.
        if (100 * freeSpace / totalSpace <= 10) {
            Logger.error("NotifyDownloadManagerImpl", "Low memory!");
            eventSender.get().sendEvent("OnLowStorage",
                    String.format(Locale.US, "%s/%s", freeSpace, totalSpace),
                    null, null, 5);
            messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_ON_LOW_STORAGE, (Object) null));
        }
    }

    @Override
    public final boolean handleMessage(@NonNull Message message) {
        Logger.debug("NotifyDownloadManagerImpl", "handle message %s", message);
        BusMessageType messageType = MessageBusUtils.getMessageType(message, "NotifyDownloadManagerImpl");
        RequestStorage requestStorage = null;
        switch (messageType) {
            case SERVER_ACTION_RESULT:
                requestStorage = MessageBusUtils.getArg(message, ResponseBase.class).getRequest();
                break;
            case SERVER_ACTION_REMOVED:
                requestStorage = MessageBusUtils.getArg(message, RequestStorage.class);
                break;
            case SERVER_ACTION_FAILURE:
                requestStorage = MessageBusUtils.getArg(message, RequestStorage.class, 0);
                break;
            // APP_ON_LOW_MEMORY only empties the bitmap cache and leaves requestStorage null, so
            // the method returns false. Pending tasks and batches are unaffected, and their
            // bitmaps are cached again on delivery.
            case APP_ON_LOW_MEMORY:
                if (bitmapCache != null)
                    bitmapCache.evictAll();
                // fall through
            default:
                break;
        }

        // Returns false when no task exists for the url, either because this manager never started
        // it or because the task has already delivered and left tasks.
        if (requestStorage != null && !TextUtils.isEmpty(requestStorage.getUrl())) {
            ImageDownloadTask task = tasks.get(requestStorage.getUrl());
            if (task == null) {
                return false;
            }
            switch (messageType) {
                case SERVER_ACTION_RESULT:
                    ResponseBase response = MessageBusUtils.getArg(message, ResponseBase.class);
                    // Only content responses carry an image stream, so any other response type for
                    // the same url is not consumed.
                    if (!(response instanceof ContentApiResponse)) {
                        return false;
                    }
                    if (!((ContentApiResponse) response).getRequest().getUrl().equals(task.url)) {
                        return false;
                    }
                    Logger.debug("NotifyImageDownloadTask", "Success download %s", task.url);
                    ContentApiResponse contentResponse = (ContentApiResponse) response;
                    if (contentResponse == null) {
                        task.busy = false;
                        List<BitmapCallback> callbacks = task.callbacks;
                        Bitmap result = null;
                        for (BitmapCallback callback : callbacks) {
                            callback.onBitmapLoaded(result);
                        }
                    } else {
                        // Repeats the decode steps of ImageDownloadTask.load on the downloaded
                        // content. A missing stream delivers null to every callback, which also
                        // ends any batch holding this task with false.
                        InputStream stream = contentResponse.content;
                        Bitmap bitmap = null;
                        if (stream == null) {
                            Logger.debug("NotifyImageDownloadTask", "Not found stream for resource: %s", task.url);
                            task.busy = false;
                            List<BitmapCallback> callbacks = task.callbacks;
                            for (BitmapCallback callback : callbacks) {
                                callback.onBitmapLoaded(bitmap);
                            }

                            return true;
                        }
                        InputStream source = stream;
                        try {
                            Logger.debug("NotifyImageDownloadTask", "Decode from stream: %s for url: %s", stream, task.url);
                            // A stream that reports no available bytes is rewound when it supports
                            // mark/reset. If it is a FileInputStream, it is closed and reopened
                            // from the storage cache under the same url, so decoding starts at the
                            // beginning.
                            if (stream.available() == 0) {
                                if (stream.markSupported()) {
                                    stream.reset();
                                } else if (stream instanceof FileInputStream) {
                                    stream.close();
                                    source = task.streamProvider.get().getStream(task.url);
                                }
                            }
                            // decodeStream returns null for data it cannot decode. That case is
                            // turned into an IOException, so both failures take the one path that
                            // delivers null.
                            bitmap = BitmapFactory.decodeStream(source);
                            if (bitmap == null) {
                                throw new IOException("Can't decode an image from url: " + task.url);
                            }
                            // Cached before delivery, so a later loadBitmap for this url hits the
                            // cache even after the task has left tasks.
                            task.bitmapCache.put(task.url, bitmap);
                            Logger.debug("NotifyImageDownloadTask", "Put bitmap to bitmapCache url %s with size %s", task.url, bitmap.getByteCount() / 1024);
                        } catch (IOException e) {
                            Logger.error("NotifyImageDownloadTask", e, "Error when decode bitmap from stream. For url: %s", task.url);
                            task.deliver(null);

                            return true;
                        } finally {
                            try {
                                if (source != stream && source != null) {
                                    source.close();
                                }
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs the callbacks in the order they were added, starting with
                        // RemoveTaskCallback.
                        task.deliver(bitmap);

                        return true;
                    }

                    return true;
                // Removal and failure both end in handleFailure. It checks the request type and
                // url again before delivering null.
                case SERVER_ACTION_REMOVED:
                    RequestStorage removedRequest = MessageBusUtils.getArg(message, RequestStorage.class);

                    return task.handleFailure(removedRequest);
                case SERVER_ACTION_FAILURE:
                    RequestStorage failedRequest = MessageBusUtils.getArg(message, RequestStorage.class, 0);

                    return task.handleFailure(failedRequest);
                default:
                    return false;
            }
        }

        return false;
    }

}
