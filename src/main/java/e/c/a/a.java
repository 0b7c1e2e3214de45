package e.c.a;

import android.util.Log;

/**
 * Method trace: {@code a.a(tag, method)} starts the entry line, {@code .a(name, value)} adds an
 * argument, {@code .a()} logs it; {@code a.b.a(tag, method, elapsedMs, result)} logs the exit.
 */
public final class a {
    private final String tag;
    private final StringBuilder line;
    private int arguments;

    private a(String tag, String method) {
        this.tag = tag;
        this.line = new StringBuilder("\u21E2 ").append(method).append('(');
    }

    public static a a(String tag, String method) {
        return new a(tag, method);
    }

    public a a(String name, Object value) {
        if (arguments++ > 0) line.append(", ");
        line.append(name).append('=').append(value);
        return this;
    }

    public void a() {
        Log.v(tag, line.append(')').toString());
    }

    public static final class b {
        private b() {
        }

        public static void a(String tag, String method, long elapsedMs, Object result) {
            Log.v(tag, "\u21E0 " + method + " [" + elapsedMs + "ms] = " + result);
        }
    }
}
