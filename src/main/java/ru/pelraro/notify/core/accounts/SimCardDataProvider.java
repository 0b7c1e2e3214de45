/*
 * Single-method source of a SimCardData list for code that needs SIM summaries.
 */
package ru.pelraro.notify.core.accounts;

public interface SimCardDataProvider {
    SimCardData getSimCardData();
}
