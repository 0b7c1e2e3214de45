/*
 * Shows the current item's cached title in three places at once: the expandable portrait title,
 * the title in the portrait controls and the title in the landscape controls.
 */
package ru.pelraro.channel.presentationlayer.fragments.binders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.features.video.VideoIds
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.widgets.ExpandableTextView
import ru.pelraro.channel.presentationlayer.widgets.PlayerWrapperWidget

class VideoBinder(view: View, controlPortrait: View, controlLandscape: PlayerWrapperWidget) : PlayerBinder(view) {
    protected val portraitTitle: ExpandableTextView by lazy {
        view.findViewById<ExpandableTextView>(VideoIds.title)!!
    }

    /**
     * The portrait title must exist. The other entries may be null, and setPlaylistItem then skips
     * them.
     */
    protected val mTitle: List<TextView?> by lazy {
        listOf(
                portraitTitle,
                controlPortrait.findViewById(VideoIds.title),
                controlLandscape.playerControls.title
        )
    }

    override fun setPlaylistItem(item: PlaylistItem?) {
        super.setPlaylistItem(item)
        val caption = item?.getCachedTitle()

        mTitle.forEach { it?.text = caption }

        // Collapsing without animation means each newly set item starts with a collapsed title.
        if (portraitTitle?.isExpanded() == true) {
            portraitTitle?.collapseImmediately()
        }
    }
}
