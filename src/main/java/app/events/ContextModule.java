package app.events;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The application context the notify component is built for.
 */
final class ContextModule {
    private final Context context;

    ContextModule(@NonNull Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }
}
