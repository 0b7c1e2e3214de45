/*
 * Holds two independent tables, each covering LOADING, IDLE and ERROR with the case numbers 1, 2
 * and 3, filled in that order when the class initializes.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.LoadableWrapper;

public final class LoadableLoadingIdleErrorSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States = new int[LoadableWrapper.States.values().length];
    /**
     * Assigned only in the static block, after the first table is complete; it is a separate
     * array, so its entries can be read without touching the first.
     */
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States$;

    static {
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.LOADING.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.IDLE.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.ERROR.ordinal()] = 3;
        // Example: LOADING's ordinal indexes both arrays and each returns 1; any state not listed
        // reads 0 in both.
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States$ = new int[LoadableWrapper.States.values().length];
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States$[LoadableWrapper.States.LOADING.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States$[LoadableWrapper.States.IDLE.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States$[LoadableWrapper.States.ERROR.ordinal()] = 3;
    }
}
