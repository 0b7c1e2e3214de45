package ru.pelraro.notify.core.utils;

/**
 * A helper the application may hand to the core through InternalFactory.getOptionalHelper(); the
 * core asks nothing of it yet.
 */
public interface OptionalHelper {
}
