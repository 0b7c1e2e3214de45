/*
 * Table from loadable wrapper state to case number: LOADING gives 1, ERROR gives 2, and IDLE or
 * any other state reads 0.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.LoadableWrapper;

public final class LoadableLoadingErrorSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States = new int[LoadableWrapper.States.values().length];

    static {
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.LOADING.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.ERROR.ordinal()] = 2;
    }
}
