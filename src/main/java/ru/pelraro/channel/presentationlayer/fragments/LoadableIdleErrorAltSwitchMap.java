/*
 * Maps a loadable wrapper's state to a case number, filled once at class load: IDLE gives 1, ERROR
 * gives 2, and LOADING or any other state gives 0.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.LoadableWrapper;

public final class LoadableIdleErrorAltSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States = new int[LoadableWrapper.States.values().length];

    static {
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.IDLE.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.ERROR.ordinal()] = 2;
    }
}
