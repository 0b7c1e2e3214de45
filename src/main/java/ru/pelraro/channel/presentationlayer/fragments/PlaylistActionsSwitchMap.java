/*
 * Maps playlist item listener actions to case numbers: discommend gives 1, bookmark gives 2, and
 * any other action reads 0.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder;

public final class PlaylistActionsSwitchMap {
    /**
     * Indexed by ordinal() and filled once in the static block, so each lookup costs one array
     * read.
     */
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions = new int[PlaylistItemHolder.IListener.Actions.values().length];

    static {
        $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions[PlaylistItemHolder.IListener.Actions.discommend.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions[PlaylistItemHolder.IListener.Actions.bookmark.ordinal()] = 2;
    }
}
