/*
 * Holds five lookup tables, all created and filled in one static initializer, each turning an enum
 * constant's ordinal into a case number. They cover search data types, loadable wrapper states,
 * search view-model states and playlist item listener actions, with every unset entry reading 0.
 * Each table numbers its constants independently, so the same number means different constants in
 * different tables.
 */
package ru.pelraro.channel.presentationlayer.fragments;

import ru.pelraro.channel.objects.LoadableWrapper;
import ru.pelraro.channel.objects.search.SearchData;
import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder;
import ru.pelraro.channel.presentationlayer.models.OpenSearchViewModel;

public final class SearchOpenSwitchMap {
    public static final int[] $SwitchMap$ru$mail$channel$objects$search$SearchData$Types = new int[SearchData.Types.values().length];
    /**
     * Same enum as the first table but a separate array with fewer entries.
     */
    public static final int[] $SwitchMap$ru$mail$channel$objects$search$SearchData$Types$;
    public static final int[] $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States;
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSearchViewModel$States;
    public static final int[] $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions;

    static {
        $SwitchMap$ru$mail$channel$objects$search$SearchData$Types[SearchData.Types.history.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$search$SearchData$Types[SearchData.Types.suggest.ordinal()] = 2;
        // Only history is set here, to 1, so suggest reads 2 in the first table but 0 in this one.
        $SwitchMap$ru$mail$channel$objects$search$SearchData$Types$ = new int[SearchData.Types.values().length];
        $SwitchMap$ru$mail$channel$objects$search$SearchData$Types$[SearchData.Types.history.ordinal()] = 1;
        // LOADING maps to 1 and ERROR to 2; IDLE and other states read 0.
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States = new int[LoadableWrapper.States.values().length];
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.LOADING.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$objects$LoadableWrapper$States[LoadableWrapper.States.ERROR.ordinal()] = 2;
        // RESULT maps to 1 and SUGGEST to 2; other search view-model states read 0.
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSearchViewModel$States = new int[OpenSearchViewModel.States.values().length];
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSearchViewModel$States[OpenSearchViewModel.States.RESULT.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$presentationlayer$models$OpenSearchViewModel$States[OpenSearchViewModel.States.SUGGEST.ordinal()] = 2;
        // Last table built: bookmark is 1 and every other action, such as discommend, reads 0,
        // matching PlaylistBookmarkSwitchMap.
        $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions = new int[PlaylistItemHolder.IListener.Actions.values().length];
        $SwitchMap$ru$mail$channel$presentationlayer$adapters$holders$PlaylistItemHolder$IListener$Actions[PlaylistItemHolder.IListener.Actions.bookmark.ordinal()] = 1;
    }
}
