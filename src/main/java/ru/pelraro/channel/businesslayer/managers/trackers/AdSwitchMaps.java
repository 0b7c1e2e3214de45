/*
 * Holds two lookup tables that turn AdCompleteReasons and AdStates constants into fixed case
 * numbers, indexed by each constant's ordinal(). Both are filled once when the class is first
 * initialized. Each is sized from values().length, so every constant is a valid index, and any
 * constant not listed reads 0.
 */
package ru.pelraro.channel.businesslayer.managers.trackers;

import ru.pelraro.channel.businesslayer.advertise.AdCompleteReasons;
import ru.pelraro.channel.businesslayer.advertise.AdStates;

public final class AdSwitchMaps {
    /**
     * Maps NORMAL to 1, EMPTY to 2 and ERROR to 3, so table[ERROR.ordinal()] yields 3 wherever
     * ERROR sits in its enum.
     */
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$advertise$AdCompleteReasons = new int[AdCompleteReasons.values().length];
    /**
     * Assigned in the static block after the reasons table is filled. MIDROLL maps to 3, so
     * table[MIDROLL.ordinal()] yields 3 whatever position MIDROLL has in AdStates.
     */
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$advertise$AdStates;

    static {
        $SwitchMap$ru$mail$channel$businesslayer$advertise$AdCompleteReasons[AdCompleteReasons.NORMAL.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$advertise$AdCompleteReasons[AdCompleteReasons.EMPTY.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$businesslayer$advertise$AdCompleteReasons[AdCompleteReasons.ERROR.ordinal()] = 3;
        $SwitchMap$ru$mail$channel$businesslayer$advertise$AdStates = new int[AdStates.values().length];
        $SwitchMap$ru$mail$channel$businesslayer$advertise$AdStates[AdStates.PREROLL.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$advertise$AdStates[AdStates.POSTROLL.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$businesslayer$advertise$AdStates[AdStates.MIDROLL.ordinal()] = 3;
    }
}
