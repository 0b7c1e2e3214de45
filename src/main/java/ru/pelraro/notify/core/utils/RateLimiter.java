package ru.pelraro.notify.core.utils;

/**
 * Lets at most a given number of actions through per second.
 */
public final class RateLimiter {
    private static final long WINDOW_MS = 1000L;

    private final int permitsPerSecond;
    private long windowStart;
    private int used;

    public RateLimiter(int permitsPerSecond) {
        this.permitsPerSecond = permitsPerSecond;
    }

    /** True when one more action fits in the current second. */
    public synchronized boolean tryAcquire() {
        final long now = android.os.SystemClock.elapsedRealtime();
        if (now - windowStart >= WINDOW_MS) {
            windowStart = now;
            used = 0;
        }
        if (used >= permitsPerSecond) {
            return false;
        }
        used++;
        return true;
    }
}
