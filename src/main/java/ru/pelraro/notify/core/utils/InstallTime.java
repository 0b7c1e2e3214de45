package ru.pelraro.notify.core.utils;

/**
 * When the application was first installed, and the package that installed it.
 */
public final class InstallTime {
    private final long time;
    private final String referrer;

    public InstallTime(long time, String referrer) {
        this.time = time;
        this.referrer = referrer;
    }

    public long getTime() {
        return time;
    }

    public String getReferrer() {
        return referrer;
    }
}
