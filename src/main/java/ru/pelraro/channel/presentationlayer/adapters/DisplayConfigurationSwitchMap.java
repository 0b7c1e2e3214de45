/*
 * Builds a lookup table once, when the class initializes, that turns a display configuration
 * constant into a case number: HORIZONTAL gives 1, DEFAULT gives 2, and any other constant reads
 * 0.
 */
package ru.pelraro.channel.presentationlayer.adapters;

import ru.pelraro.channel.objects.video.Selections;

public final class DisplayConfigurationSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$video$Selections$DisplayConfiguration = new int[Selections.DisplayConfiguration.values().length];

    static {
        $SwitchMap$ru$mail$channel$objects$video$Selections$DisplayConfiguration[Selections.DisplayConfiguration.HORIZONTAL.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$video$Selections$DisplayConfiguration[Selections.DisplayConfiguration.DEFAULT.ordinal()] = 2;
    }
}
