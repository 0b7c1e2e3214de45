/*
 * Lookup table filled at class initialization that gives IDLE the case number 1 and ERROR the case
 * number 2; every other loadable wrapper state reads 0.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.LoadableWrapper;

public final class LoadableIdleErrorPlainSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States = new int[LoadableWrapper.States.values().length];

    static {
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.IDLE.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.ERROR.ordinal()] = 2;
    }
}
