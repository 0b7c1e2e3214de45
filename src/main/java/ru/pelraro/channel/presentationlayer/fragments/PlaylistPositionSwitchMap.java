/*
 * Holds two tables mapping a playlist position state to a case number, both filled once at class
 * initialization. The first covers CURRENT, BEFORE_CURRENT and AFTER_CURRENT as 1, 2 and 3.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.video.Playlist;

public final class PlaylistPositionSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$video$Playlist$PositionState = new int[Playlist.PositionState.values().length];
    public static final int[] $SwitchMap$ru$mail$channel$objects$video$Playlist$PositionState$;

    static {
        $SwitchMap$ru$mail$channel$objects$video$Playlist$PositionState[Playlist.PositionState.CURRENT.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$video$Playlist$PositionState[Playlist.PositionState.BEFORE_CURRENT.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$objects$video$Playlist$PositionState[Playlist.PositionState.AFTER_CURRENT.ordinal()] = 3;
        // Differs from the first table: AFTER_CURRENT is 2 here instead of 3, and BEFORE_CURRENT
        // is not set, so it reads 0.
        $SwitchMap$ru$mail$channel$objects$video$Playlist$PositionState$ = new int[Playlist.PositionState.values().length];
        $SwitchMap$ru$mail$channel$objects$video$Playlist$PositionState$[Playlist.PositionState.CURRENT.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$video$Playlist$PositionState$[Playlist.PositionState.AFTER_CURRENT.ordinal()] = 2;
    }
}
