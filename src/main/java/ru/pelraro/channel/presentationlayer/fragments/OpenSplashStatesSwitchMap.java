/*
 * Table from splash view-model states to case numbers, filled once at class initialization,
 * covering seven states from initialization through validation_success.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.presentationlayer.models.OpenSplashViewModel;

public final class OpenSplashStatesSwitchMap {
    /**
     * One entry per enum constant, sized from values().length, so every ordinal fits; onboarding
     * is not set here and reads 0.
     */
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States = new int[OpenSplashViewModel.States.values().length];

    static {
        // Numbers run 1 to 7 in assignment order: initialization 1, initializationComplete 2,
        // updates_check 3, authorization 4, validation 5, validation_fail 6, validation_success 7.
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States[OpenSplashViewModel.States.initialization.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States[OpenSplashViewModel.States.initializationComplete.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States[OpenSplashViewModel.States.updates_check.ordinal()] = 3;
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States[OpenSplashViewModel.States.authorization.ordinal()] = 4;
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States[OpenSplashViewModel.States.validation.ordinal()] = 5;
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States[OpenSplashViewModel.States.validation_fail.ordinal()] = 6;
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States[OpenSplashViewModel.States.validation_success.ordinal()] = 7;
    }
}
