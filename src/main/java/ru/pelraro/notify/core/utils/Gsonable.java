package ru.pelraro.notify.core.utils;

/**
 * Marks a class that JsonParser writes and reads field by field.
 */
public interface Gsonable {
}
