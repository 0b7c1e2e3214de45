/*
 * Keeps two independent lookup tables, both filled in one static initializer: one turns a Flows
 * constant into a case number, the other turns a pin-code view-model state into one. Each table is
 * indexed by the constant's ordinal, and unset entries read 0.
 */
package ru.pelraro.channel.presentationlayer.dialogs;

import ru.pelraro.channel.presentationlayer.models.BasePinCodeViewModel;

public final class FlowsSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$dialogs$Flows = new int[Flows.values().length];
    /**
     * Left without an initializer and created in the static block, which is the only place a
     * static final field like this may be assigned.
     */
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States;

    static {
        $SwitchMap$ru$mail$channel$presentationlayer$dialogs$Flows[Flows.CHILD_MODE.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States = new int[BasePinCodeViewModel.States.values().length];
        // Numbers differ from BasePinCodeStatesSwitchMap, where SUCCESS is 1 and ERROR is 2; here
        // ERROR is 3 and SUCCESS is 4, so a switch must read the table it was written against.
        $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States[BasePinCodeViewModel.States.INPUT.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States[BasePinCodeViewModel.States.CONFIRM.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States[BasePinCodeViewModel.States.ERROR.ordinal()] = 3;
        $SwitchMap$ru$mail$channel$presentationlayer$models$BasePinCodeViewModel$States[BasePinCodeViewModel.States.SUCCESS.ordinal()] = 4;
    }
}
