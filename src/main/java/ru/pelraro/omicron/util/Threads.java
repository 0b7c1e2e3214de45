package ru.pelraro.omicron.util;

import java.util.Collections;
import java.util.Map;

public final class Threads {

    private Threads() {
    }

    /**
     * The segments every tracked event carries: the name of the thread it was tracked on.
     */
    public static Map<String, String> getSegments() {
        return Collections.singletonMap("thread", Thread.currentThread().getName());
    }
}
