/*
 * Single-entry table: bookmark maps to 1, and every other playlist item listener action, including
 * discommend, reads 0, set once when the class initializes.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder;

public final class PlaylistBookmarkSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions = new int[PlaylistItemHolder.IListener.Actions.values().length];

    static {
        $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions[PlaylistItemHolder.IListener.Actions.bookmark.ordinal()] = 1;
    }
}
