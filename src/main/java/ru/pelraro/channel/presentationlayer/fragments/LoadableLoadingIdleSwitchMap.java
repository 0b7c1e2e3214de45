/*
 * Lookup table for loadable wrapper states, filled once at class load and read by indexing with a
 * constant's ordinal.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.LoadableWrapper;

public final class LoadableLoadingIdleSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States = new int[LoadableWrapper.States.values().length];

    static {
        // Numbers are set per constant, not taken from ordinals: LOADING is 1, ERROR is 2 and IDLE
        // is 3, so IDLE here differs from LoadableLoadingIdleErrorSwitchMap, where IDLE is 2.
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.LOADING.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.ERROR.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.IDLE.ordinal()] = 3;
    }
}
