/*
 * Shows or hides an age-restriction overlay in one of three modes chosen by
 * AgeRestrictionVisibility. showRestriction sets the title text first. It then turns the title,
 * description and controls on only for DEFAULT, and the overlay itself on for anything but NONE.
 * As a result, MINIMIZED shows the overlay with those three parts hidden. Each view is looked up
 * by ID on first access, cached by lazy, and throws if missing.
 */
package ru.pelraro.channel.presentationlayer.widgets.holders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

public class AgeRestrictionHolder(val rootView: View) {

    public fun showRestriction(
        text: String?,
        ageRestrictionVisibility: AgeRestrictionVisibility
    ) {
        // The text is written even when the title will be hidden. A null value leaves the title
        // empty.
        ageRestrictionVideoTitle?.text = text
        ageRestrictionVideoTitle.setVisible(ageRestrictionVisibility == AgeRestrictionVisibility.DEFAULT)
        ageRestrictionVideoDescription.setVisible(ageRestrictionVisibility == AgeRestrictionVisibility.DEFAULT)
        ageRestrictionControls.setVisible(ageRestrictionVisibility == AgeRestrictionVisibility.DEFAULT)
        ageRestriction.setVisible(
            ageRestrictionVisibility != AgeRestrictionVisibility.NONE
        )
    }

    protected val ageRestriction: View by lazy {
        rootView.ageRestrictionView
    }

    /**
     * The controls and description views are public, so callers can toggle them directly. Each
     * showRestriction call overrides that visibility again.
     */
    public val ageRestrictionControls: View by lazy {
        rootView.ageRestrictionControlsView
    }

    public val ageRestrictionVideoDescription: View by lazy {
        rootView.ageRestrictionVideoDescriptionView
    }

    protected val ageRestrictionVideoTitle: TextView by lazy {
        rootView.ageRestrictionVideoTitleView
    }

    // IDs

    private inline val View.ageRestrictionView: View get() = findViewById<View>(ViewIds.age_restriction)!!
    private inline val View.ageRestrictionControlsView: View get() = findViewById<View>(ViewIds.age_restriction_controls)!!
    private inline val View.ageRestrictionVideoDescriptionView: View get() = findViewById<View>(ViewIds.age_restriction_description)!!
    private inline val View.ageRestrictionVideoTitleView: TextView get() = findViewById<TextView>(ViewIds.age_restriction_video_title)!!

    private fun View.setVisible(visible: Boolean) {
        ViewUtils.setVisible(this, visible)
    }

    enum class AgeRestrictionVisibility {
        NONE, DEFAULT, MINIMIZED
    }
}
