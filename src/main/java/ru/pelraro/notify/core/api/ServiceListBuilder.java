/*
 * Collects lazy Refreshable providers in insertion order; getFactories returns the internal list
 * itself.
 */
package ru.pelraro.notify.core.api;

import java.util.LinkedList;
import java.util.List;

import dagger.Lazy;

public final class ServiceListBuilder {

    private final LinkedList<Lazy<Refreshable>> factories = new LinkedList<>();

    public final List<Lazy<Refreshable>> getFactories() {
        return factories;
    }

    public final <T extends Refreshable> ServiceListBuilder

    addFactory(final Lazy<T> factory) {
        // Lazy<T> is cast to Lazy<Refreshable>, and values read from it are Refreshable because T
        // extends it; returning this lets adds chain.
        factories.add((Lazy<Refreshable>) factory);
        return this;
    }
}
