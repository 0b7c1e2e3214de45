/*
 * Holds a table from captcha view-model states to case numbers, filled once at class
 * initialization: INPUT maps to 1, ERROR to 2, SUCCESS to 3.
 */
package ru.pelraro.channel.presentationlayer.dialogs;

import ru.pelraro.channel.presentationlayer.models.CaptchaMathViewModel;

public final class CaptchaMathStatesSwitchMap {
    /**
     * Indexed by ordinal() at fill time, so the numbers stay fixed even if the enum's constants
     * are reordered; any state left unset reads 0.
     */
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$models$CaptchaMathViewModel$States = new int[CaptchaMathViewModel.States.values().length];

    static {
        $SwitchMap$ru$mail$channel$presentationlayer$models$CaptchaMathViewModel$States[CaptchaMathViewModel.States.INPUT.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$presentationlayer$models$CaptchaMathViewModel$States[CaptchaMathViewModel.States.ERROR.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$presentationlayer$models$CaptchaMathViewModel$States[CaptchaMathViewModel.States.SUCCESS.ordinal()] = 3;
    }
}
