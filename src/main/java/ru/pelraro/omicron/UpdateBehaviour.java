package ru.pelraro.omicron;

/**
 * Enum for indication how data should be updated
 */
public enum UpdateBehaviour {

    /**
     * Waiting for actual data until the configured timeout
     */
    WAIT_FOR_ACTUAL,
    /**
     * Return cached data and does not wait for actual result
     */
    CACHE_ONLY,
    /**
     * Return cached data and update it in background
     */
    DEFAULT

}
