/*
 * Settings storage kept under the name NOTIFY_DEBUG_SETTINGS with debounced writes. Repeated
 * commits within a second collapse into one base commit, run by the given Handler. flush writes at
 * once instead.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.storage.BaseStorage;

final class DelayedSettingsStore extends BaseStorage {

    private final Runnable delayedCommit = new Runnable() {
        @Override
        public final void run() {
            // Calls the base commit directly. Calling this.commit here would only schedule the
            // write again.
            DelayedSettingsStore.super.commit();
        }
    };

    private final Handler handler;

    DelayedSettingsStore(@NonNull final Handler handler, @NonNull final Context context) {
        super(context, "NOTIFY_DEBUG_SETTINGS");

        this.handler = handler;
    }

    // Postpones the commit by a second, replacing a pending one
    @Override
    public final synchronized void commit() {
        handler.removeCallbacks(delayedCommit);
        handler.postDelayed(delayedCommit, 1000);
    }

    @Override
    public final void flush() {
        // A pending delayed commit is not cancelled here, so it still runs later and writes a
        // second time.
        super.commit();
    }

}
