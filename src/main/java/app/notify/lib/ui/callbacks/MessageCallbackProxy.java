/*
 * Wraps a GcmMessageCallback so each onMessageReady call is posted to the main looper and reaches
 * the wrapped callback there, with the same message and content, in posting order.
 */
package app.notify.lib.ui.callbacks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.notification.content.ContentMarker;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.storage.GcmMessageCallback;

/**
 * Hands a message that the library delivers on its worker thread to the callback on the main
 * thread.
 */
public final class MessageCallbackProxy implements GcmMessageCallback {
    private final GcmMessageCallback target;
    private final Handler main = new Handler(Looper.getMainLooper());

    public MessageCallbackProxy(@NonNull GcmMessageCallback target) {
        this.target = target;
    }

    @Override
    public void onMessageReady(@Nullable final NotifyGcmMessage message, @Nullable final ContentMarker content) {
        // Returns at once; the target runs later on the main thread, and a null message or content
        // passes through unchanged.
        main.post(new Runnable() {
            @Override
            public void run() {
                target.onMessageReady(message, content);
            }
        });
    }
}
