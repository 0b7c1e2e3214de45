/*
 * Holds three lookup tables filled in one static initializer, each turning an enum constant's
 * ordinal into a case number. Markup types OPENING and ENDING get 1 and 2; video screen states
 * normal and pip get 1 and 2; rate states DISLIKE, NORM and LIKE get 1, 2 and 3. Entries not set
 * stay 0.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.MarkupType;
import ru.pelraro.channel.presentationlayer.models.AbstractVideoViewModel;
import ru.pelraro.channel.presentationlayer.widgets.rate.RateWidget;

public final class MarkupRateStatesSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$MarkupType = new int[MarkupType.values().length];
    /**
     * Final but not initialized in its declaration, so the static block must create it exactly
     * once before the class finishes initializing.
     */
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$models$AbstractVideoViewModel$ScreenStates;
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$widgets$rate$RateWidget$RateState;

    static {
        $SwitchMap$ru$mail$channel$objects$MarkupType[MarkupType.OPENING.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$MarkupType[MarkupType.ENDING.ordinal()] = 2;
        // Created only after the markup table is filled; the order between tables does not change
        // any result, since each array is indexed separately.
        $SwitchMap$ru$mail$channel$presentationlayer$models$AbstractVideoViewModel$ScreenStates = new int[AbstractVideoViewModel.ScreenStates.values().length];
        $SwitchMap$ru$mail$channel$presentationlayer$models$AbstractVideoViewModel$ScreenStates[AbstractVideoViewModel.ScreenStates.normal.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$presentationlayer$models$AbstractVideoViewModel$ScreenStates[AbstractVideoViewModel.ScreenStates.pip.ordinal()] = 2;
        // Example: LIKE reads 3, so a switch on the rate state can tell the three ratings apart by
        // the numbers 1 to 3.
        $SwitchMap$ru$mail$channel$presentationlayer$widgets$rate$RateWidget$RateState = new int[RateWidget.RateState.values().length];
        $SwitchMap$ru$mail$channel$presentationlayer$widgets$rate$RateWidget$RateState[RateWidget.RateState.DISLIKE.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$presentationlayer$widgets$rate$RateWidget$RateState[RateWidget.RateState.NORM.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$presentationlayer$widgets$rate$RateWidget$RateState[RateWidget.RateState.LIKE.ordinal()] = 3;
    }
}
