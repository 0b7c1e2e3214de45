/*
 * Defines keyed stream storage: readers get an entry's stream, while writers obtain an Editor,
 * write to its output stream, and then commit or abort.
 */
package ru.pelraro.libnotify.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.io.OutputStream;

public interface Cache {

    interface Editor {

        OutputStream openOutputStream();
        void abort();
        @Nullable
        InputStream commit();

    }

    @Nullable
    InputStream getStream(@NonNull String key);

    @Nullable
    Editor edit(@NonNull String key);

}
