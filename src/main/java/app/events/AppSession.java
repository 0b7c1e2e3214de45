/*
 * Describes one app session: whether it is foreground, the System.nanoTime() reading at
 * construction, and a session id that callers fill in lazily through the CoreUtils provider the
 * session carries.
 */
package app.events;

import androidx.annotation.NonNull;

public final class AppSession {
    public final boolean foreground;
    public final long startTimeNanos;
    public final dagger.Lazy<ru.pelraro.notify.core.utils.CoreUtils> sessionIdProvider;
    public String sessionId;

    AppSession(@NonNull dagger.Lazy<ru.pelraro.notify.core.utils.CoreUtils> sessionIdProvider,
               boolean foreground) {
        this.sessionIdProvider = sessionIdProvider;
        this.foreground = foreground;
        this.startTimeNanos = System.nanoTime();
    }

    @Override
    public final String toString() {
        // Reports age in milliseconds, e.g. 2,500,000,000 ns elapsed gives 2500; a negative
        // difference throws instead.
        long duration = System.nanoTime() - this.startTimeNanos;
        if (duration < 0L) {
            throw new IllegalArgumentException("Diff can't be less than zero");
        }
        return "AppSession{" +
                "foreground=" + foreground +
                ", duration=" + duration / 1000000L +
                '}';
    }

}
