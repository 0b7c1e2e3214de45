/*
 * Builds lookup tables that turn an enum constant's ordinal into a small case number, so a switch
 * can branch on int values. Each table is sized by values().length, and every ordinal not assigned
 * below stays 0 by array default.
 */
package ru.pelraro.channel.features.beggar.presentationlayer.dialogs;

import ru.pelraro.channel.features.beggar.presentationlayer.models.ReviewViewModel;
import ru.pelraro.channel.objects.LoadableWrapper;

// Ordinal lookup tables used by switches over the loading and review states.
public final class ReviewDialogSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States = new int[LoadableWrapper.States.values().length];
    public static final int[] $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State;
    /**
     * Differs from the table above only by the trailing $; both index ReviewViewModel.State, but
     * each marks a different constant.
     */
    public static final int[] $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State$;

    static {
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.LOADING.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.IDLE.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.ERROR.ordinal()] = 3;
        // Created before the entry below is written; storing into the still-null field would throw
        // NullPointerException.
        $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State = new int[ReviewViewModel.State.values().length];
        $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State[ReviewViewModel.State.RATE.ordinal()] = 1;
        // Here PROGRESS maps to 1 and every other state to 0, whereas the previous table gives 1
        // only for RATE.
        $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State$ = new int[ReviewViewModel.State.values().length];
        $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State$[ReviewViewModel.State.PROGRESS.ordinal()] = 1;
    }
}
