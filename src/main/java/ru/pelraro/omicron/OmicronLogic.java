/*
 * Contract for update strategies: start fetches, getData reads, reset and clear drop state.
 */
package ru.pelraro.omicron;

import androidx.annotation.NonNull;

interface OmicronLogic {

    void start();

    void reset();

    @NonNull
    OmicronData getData();

    void clear();

}
