/*
 * Holds two separate tables with the same contents, each mapping a loadable wrapper state to a
 * case number: IDLE to 1, ERROR to 2, anything else to 0.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.LoadableWrapper;

public final class LoadableIdleErrorDualSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States = new int[LoadableWrapper.States.values().length];
    /**
     * Given its own array rather than sharing the first, so a change to one table's entries never
     * shows up in the other.
     */
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States$;

    static {
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.IDLE.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.ERROR.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States$ = new int[LoadableWrapper.States.values().length];
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States$[LoadableWrapper.States.IDLE.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States$[LoadableWrapper.States.ERROR.ordinal()] = 2;
    }
}
