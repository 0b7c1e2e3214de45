/*
 * Marks only PlayerModes.ADVERTISE, as 1, in a table indexed by ordinal(); every other player mode
 * reads 0.
 */
package ru.pelraro.channel.businesslayer.mediasession;

import ru.pelraro.channel.businesslayer.player.PlayerModes;

public final class AdvertiseModeSwitchMaps {
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$player$PlayerModes = new int[PlayerModes.values().length];

    static {
        $SwitchMap$ru$mail$channel$businesslayer$player$PlayerModes[PlayerModes.ADVERTISE.ordinal()] = 1;
    }
}
