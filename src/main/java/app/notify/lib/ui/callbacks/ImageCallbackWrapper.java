package app.notify.lib.ui.callbacks;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.libnotify.storage.image.BitmapCallback;

/**
 * Hands a loaded bitmap to the callback on the main thread, where views may be touched.
 */
public final class ImageCallbackWrapper implements BitmapCallback {
    private final BitmapCallback target;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImageCallbackWrapper(@NonNull BitmapCallback target) {
        this.target = target;
    }

    @Override
    public void onBitmapLoaded(@Nullable final Bitmap bitmap) {
        main.post(new Runnable() {
            @Override
            public void run() {
                target.onBitmapLoaded(bitmap);
            }
        });
    }
}
