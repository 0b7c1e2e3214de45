/*
 * Turns a device orientation constant into a case number by one array read, using a table built
 * once when the class initializes.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.businesslayer.Orientations;

public final class OrientationsSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$Orientations = new int[Orientations.values().length];

    static {
        // Numbers are fixed per constant, not taken from ordinals: portrait 1, landscape_r 2,
        // portrait_r 3, landscape 4; any other orientation reads 0.
        $SwitchMap$ru$mail$channel$businesslayer$Orientations[Orientations.portrait.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$Orientations[Orientations.landscape_r.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$businesslayer$Orientations[Orientations.portrait_r.ordinal()] = 3;
        $SwitchMap$ru$mail$channel$businesslayer$Orientations[Orientations.landscape.ordinal()] = 4;
    }
}
