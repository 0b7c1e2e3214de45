/*
 * Keeps two tables filled in one static initializer: one for playlist item listener actions, where
 * only bookmark is set, to 1, and one for loadable wrapper states, where LOADING is 1 and ERROR is
 * 2.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.LoadableWrapper;
import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder;

public final class PlaylistBookmarkLoadableSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions = new int[PlaylistItemHolder.IListener.Actions.values().length];
    /**
     * Created in the static block after the actions table, since a static final field with no
     * initializer must be set there exactly once.
     */
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States;

    static {
        $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions[PlaylistItemHolder.IListener.Actions.bookmark.ordinal()] = 1;
        // IDLE and any other unlisted state are left unset and read 0.
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States = new int[LoadableWrapper.States.values().length];
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.LOADING.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.ERROR.ordinal()] = 2;
    }
}
