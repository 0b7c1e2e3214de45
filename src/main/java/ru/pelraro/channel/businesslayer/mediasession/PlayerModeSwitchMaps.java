/*
 * Table indexed by PlayerModes ordinal() that gives ADVERTISE 1 and AGE_RESTRICTION 2. Any other
 * mode reads 0, so one lookup separates these two modes from all the rest.
 */
package ru.pelraro.channel.businesslayer.mediasession;

import ru.pelraro.channel.businesslayer.player.PlayerModes;

public final class PlayerModeSwitchMaps {
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$player$PlayerModes = new int[PlayerModes.values().length];

    static {
        $SwitchMap$ru$mail$channel$businesslayer$player$PlayerModes[PlayerModes.ADVERTISE.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$player$PlayerModes[PlayerModes.AGE_RESTRICTION.ordinal()] = 2;
    }
}
