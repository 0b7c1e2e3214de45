/*
 * Stores and reads stream entries on disk through DiskLruCache, using a hashed form of each key.
 * The constructor opens the cache once; if that fails, the field stays null and both getStream and
 * edit return null for every key. edit wraps a library editor in a Cache.Editor whose stream is
 * opened up front; commit publishes the entry and returns a fresh read stream, while abort
 * discards it. IO failures are logged and turned into null results rather than thrown.
 */
package ru.pelraro.libnotify.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.Logger;

public final class DiskCache implements Cache {

    /**
     * Null when opening failed; both public methods check this before using it.
     */
    final com.jakewharton.disklrucache.DiskLruCache cache;

    DiskCache(@NonNull final IntentBroadcaster applicationContext) {
        com.jakewharton.disklrucache.DiskLruCache cache;
        try {
            // Arguments are the directory, app version 0, one value per entry and the size limit
            // in bytes; because each entry has only one value, index 0 used below is the only
            // stream index.
            cache = com.jakewharton.disklrucache.DiskLruCache.open(applicationContext.getCacheDir(), 0, 1, 10311680L);
        } catch (IOException e) {
            Logger.e(TAG, "Failed to init disk cache", e);
            cache = null;
        }
        this.cache = cache;
    }

    @Nullable
    @Override
    public InputStream getStream(@NonNull final String key) {
        if (this.cache == null) {
            return null;
        }
        // entries are stored under a hash of the caller's key
        final String storageKey = CoreUtils.hashKey(key);
        try {
            // DiskLruCache returns null when no readable entry exists for the key.
            final com.jakewharton.disklrucache.DiskLruCache.Snapshot value = this.cache.get(storageKey);
            if (value != null)  {
                Logger.v(TAG, "Cached item found for key: %s", key);
                // The snapshot itself is not kept here, so closing the returned stream is left to
                // the caller.
                return value.getInputStream(0);
            } else {
                Logger.d(TAG, "Cached item not found for key: %s", key);
                return null;
            }
        } catch (IOException e) {
            Logger.e(TAG, e, "Failed to get cached item for key: %s", key);
            return null;
        }
    }

    @Nullable
    @Override
    public Cache.Editor edit(@NonNull final String key) {
        if (this.cache == null) {
            return null;
        }
        // Must use the same hashing as getStream so that a committed entry can be read back.
        final String storageKey = CoreUtils.hashKey(key);
        try {
            // DiskLruCache returns null while another edit of the same entry is still open, which
            // leads to the in-use branch below.
            final com.jakewharton.disklrucache.DiskLruCache.Editor editor = this.cache.edit(storageKey);
            if (editor != null) {
                // Opened once here, so openOutputStream returns this same stream on every call.
                final OutputStream outputStream = editor.newOutputStream(0);
                // Both commit and abort close the stream, so every write must happen before either
                // call.
                return new Cache.Editor() {
                    @Override
                    public OutputStream openOutputStream() {
                        return outputStream;
                    }

                    @Override
                    public void abort() {
                        // The stream is closed even after aborting, and the result of cache.remove is
                        // only logged.
                        try {
                            editor.abort();
                            outputStream.close();
                            Logger.v(TAG, "Drop cache item result: %s for key: %s", cache.remove(storageKey), key);
                        } catch (IOException e) {
                            Logger.e(TAG, e, "Failed to close cache item stream for key: %s", key);
                        }
                    }

                    @Nullable
                    @Override
                    public InputStream commit() {
                        try {
                            // Closing first flushes every written byte before editor.commit() runs.
                            outputStream.close();
                            editor.commit();
                            Logger.v(TAG, "Item cached for key: %s", key);
                            // Reading back after the commit gives the caller a stream over the
                            // stored bytes, or null if the entry is not readable.
                            final com.jakewharton.disklrucache.DiskLruCache.Snapshot result = cache.get(storageKey);
                            return (result != null) ? result.getInputStream(0) : null;
                        } catch (IOException e) {
                            Logger.e(TAG, e, "Failed to commit cache item for key: %s", key);
                            // A failed commit drops the entry the same way abort does, and
                            // returning null tells the caller that nothing was cached.
                            try {
                                editor.abort();
                                outputStream.close();
                                Logger.v(TAG, "Drop cache item result: %s for key: %s", cache.remove(storageKey), key);
                            } catch (IOException closeError) {
                                Logger.e(TAG, closeError, "Failed to close cache item stream for key: %s", key);
                            }
                            return null;
                        }
                    }
                };
            } else {
                Logger.e(TAG, "Editor is in use for key: %s", key);
                return null;
            }
        } catch (IOException e) {
            Logger.e(TAG, e, "Failed to open cache editor for key: %s", key);
            return null;
        }
    }

    private static final String TAG = "DiskCache";
}
