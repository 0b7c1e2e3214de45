/*
 * Dependency-injection factory in which every get() returns a new, separate CoreUtils.
 */
package ru.pelraro.notify.core.utils;

import dagger.internal.Factory;

public final class CoreUtilsFactory implements Factory<CoreUtils> {

    public static CoreUtilsFactory create() {
        return new CoreUtilsFactory();
    }

    @Override
    public CoreUtils get() {
        return new CoreUtils();
    }
}
