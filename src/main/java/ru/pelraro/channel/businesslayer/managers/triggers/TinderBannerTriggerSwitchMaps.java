/*
 * Maps TinderBannerTrigger.PostponeMode constants to case numbers by ordinal: FOREVER reads 1 and
 * TIME reads 2. Any other mode reads 0, because the array is sized to values().length and
 * otherwise keeps its default.
 */
package ru.pelraro.channel.businesslayer.managers.triggers;

public final class TinderBannerTriggerSwitchMaps {
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$managers$triggers$TinderBannerTrigger$PostponeMode = new int[TinderBannerTrigger.PostponeMode.values().length];

    static {
        $SwitchMap$ru$mail$channel$businesslayer$managers$triggers$TinderBannerTrigger$PostponeMode[TinderBannerTrigger.PostponeMode.FOREVER.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$managers$triggers$TinderBannerTrigger$PostponeMode[TinderBannerTrigger.PostponeMode.TIME.ordinal()] = 2;
    }
}
