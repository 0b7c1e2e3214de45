/*
 * Maps ordinals of ReviewViewModel.Directions and ReviewViewModel.State to case numbers for
 * int-based switches. Unlisted ordinals read 0 by array default, so a new enum constant maps to 0
 * until an entry is added here.
 */
package ru.pelraro.channel.features.beggar.presentationlayer.models;

// Ordinal lookup tables used by switches over the review directions and states.
public final class ReviewModelSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$Directions = new int[ReviewViewModel.Directions.values().length];
    public static final int[] $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State;

    static {
        $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$Directions[ReviewViewModel.Directions.STORE.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$Directions[ReviewViewModel.Directions.FEEDBACK.ordinal()] = 2;
        // Assigned here rather than at its declaration, and it must exist before the two stores
        // that follow. RATE gives 1, FEEDBACK gives 2, and any other state, such as PROGRESS,
        // gives 0.
        $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State = new int[ReviewViewModel.State.values().length];
        $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State[ReviewViewModel.State.RATE.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$features$beggar$presentationlayer$models$ReviewViewModel$State[ReviewViewModel.State.FEEDBACK.ordinal()] = 2;
    }
}
