/*
 * Maps each pin-code view-model state to a fixed case number in a static table filled once when
 * the class initializes: SUCCESS to 1, ERROR to 2, DISMISS to 3.
 */
package ru.pelraro.channel.presentationlayer.dialogs;

import ru.pelraro.channel.presentationlayer.models.BasePinCodeViewModel;

public final class BasePinCodeStatesSwitchMap {
    /**
     * Sized from values().length, so every constant's ordinal is a valid index; states not set
     * below, such as INPUT, read as 0.
     */
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States = new int[BasePinCodeViewModel.States.values().length];

    static {
        $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States[BasePinCodeViewModel.States.SUCCESS.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States[BasePinCodeViewModel.States.ERROR.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States[BasePinCodeViewModel.States.DISMISS.ordinal()] = 3;
    }
}
