/*
 * Maps splash view-model states to a case number, where onboarding alone gets 1 and every other
 * state, such as initialization, reads 0.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.presentationlayer.models.OpenSplashViewModel;

public final class OpenSplashOnboardingSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States = new int[OpenSplashViewModel.States.values().length];

    static {
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSplashViewModel$States[OpenSplashViewModel.States.onboarding.ordinal()] = 1;
    }
}
