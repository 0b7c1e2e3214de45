/*
 * Handles the loading of one url. load checks the shared memory cache, then decodes from the
 * storage cache, and only then submits a content request, keeping busy set until a result is
 * delivered. Results reach every registered callback through deliver, handleFailure or reset, and
 * each of these clears busy first. Equality by url lets batch queues remove a task by value.
 */
package ru.pelraro.libnotify.storage.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import dagger.Lazy;
import ru.pelraro.libnotify.requests.ContentApiRequest;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.Cache;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.requests.RequestStorage;
import ru.pelraro.notify.core.utils.Logger;

public final class ImageDownloadTask {

    @NonNull
    String url;
    /**
     * Set from the start of load until a delivery. While it is set, load returns null at once, so
     * further requests for the url just wait on the callbacks.
     */
    boolean busy;
    @Nullable
    List<BitmapCallback> callbacks = new ArrayList<>();

    LruCache<String, Bitmap> bitmapCache;
    Lazy<Cache> streamProvider;

    public ImageDownloadTask(@NonNull String url, @NonNull LruCache<String, Bitmap> bitmapCache, @NonNull Lazy<Cache> streamProvider) {
        this.url = url;
        this.bitmapCache = bitmapCache;
        this.streamProvider = streamProvider;
    }

    /**
     * Releases the task and reports failure to every callback. It runs before an empty url is
     * rejected.
     */
    private void reset() {
        busy = false;
        for (BitmapCallback callback : callbacks) {
            callback.onBitmapLoaded(null);
        }
    }

    @Nullable
    public final Bitmap load(NotifyRequestFactory requestBuilder, RequestFactory requestFactory, CoreWorkerHandler dispatcher) throws UnsupportedEncodingException, MalformedURLException, NoSuchAlgorithmException {
        if (!dispatcher.getCallbacks().isCurrentThread()) {
            throw new IllegalStateException("This method must be called from the dispatcher thread.");
        }
        if (busy) {
            return null;
        }
        busy = true;
        if (TextUtils.isEmpty(url)) {
            reset();
            throw new IllegalArgumentException("Content url empty");
        }
        Bitmap bitmap = bitmapCache.get(url);
        if (bitmap != null) {
            deliver(bitmap);

            return bitmap;
        }
        InputStream stream = streamProvider.get().getStream(url);
        if (stream != null) {
            InputStream source = stream;
            try {
                Logger.debug("NotifyImageDownloadTask", "Decode from stream: %s for url: %s", stream, url);
                if (stream.available() == 0) {
                    if (stream.markSupported()) {
                        stream.reset();
                    } else if (stream instanceof FileInputStream) {
                        stream.close();
                        source = streamProvider.get().getStream(url);
                    }
                }
                bitmap = BitmapFactory.decodeStream(source);
                if (bitmap == null) {
                    throw new IOException("Can't decode an image from url: " + url);
                }
                // Caching before delivery means callbacks can already find the bitmap in the
                // cache.
                bitmapCache.put(url, bitmap);
                Logger.debug("NotifyImageDownloadTask", "Put bitmap to bitmapCache url %s with size %s", url, bitmap.getByteCount() / 1024);
                deliver(bitmap);

                return bitmap;
            } catch (IOException e) {
                Logger.error("NotifyImageDownloadTask", e, "Failed convert stream to bitmap for %s", url);
            } finally {
                try {
                    if (source != null && source != stream) {
                        source.close();
                    }
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        // not cached anywhere: request it from the server
        requestFactory.submit(requestBuilder.createContentRequest(url));

        return null;
    }

    final void deliver(@Nullable Bitmap bitmap) {
        busy = false;
        List<BitmapCallback> callbacks = this.callbacks;
        for (BitmapCallback callback : callbacks) {
            callback.onBitmapLoaded(bitmap);
        }
    }

    /**
     * Returns false without delivering when the request is not a content request or names another
     * url, so only the task's own request ends it with null.
     */
    final boolean handleFailure(@NonNull RequestStorage request) {
        if (!(request instanceof ContentApiRequest)) {
            return false;
        }
        if (!((ContentApiRequest) request).getUrl().equals(url)) {
            return false;
        }
        Logger.debug("NotifyImageDownloadTask", "Failed download %s", url);
        busy = false;
        List<BitmapCallback> callbacks = this.callbacks;
        for (BitmapCallback callback : callbacks) {
            callback.onBitmapLoaded(null);
        }

        return true;
    }

    /**
     * Compares by url only, matching hashCode, so two tasks for one url are interchangeable in
     * batch queues.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ImageDownloadTask.class != o.getClass())
            return false;
        ImageDownloadTask task = (ImageDownloadTask) o;
        return url.equals(task.url);
    }

    @Override
    public final int hashCode() {
        return url.hashCode();
    }
}
