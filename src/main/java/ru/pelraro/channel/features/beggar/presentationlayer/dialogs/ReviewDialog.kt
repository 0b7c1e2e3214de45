/*
 * Wires a star bar to ReviewViewModel. When the view is created, it reports State.RATE, starts
 * listening to the bar and keeps the positive button disabled. Each star change goes to setRating
 * and enables the button once the rating is above zero. A positive click hands the bar's current
 * progress to rate, which reports a direction to the view model, opens the store page or support,
 * and then dismisses. The negative button only dismisses.
 */
package ru.pelraro.channel.features.beggar.presentationlayer.dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.features.beggar.R
import ru.pelraro.channel.features.beggar.StyleResourceIds
import ru.pelraro.channel.features.beggar.ViewIds
import ru.pelraro.channel.features.beggar.presentationlayer.models.ReviewViewModel
import ru.pelraro.channel.features.beggar.presentationlayer.widgets.ReviewProgressBar
import ru.pelraro.channel.presentationlayer.dialogs.BaseDialog
import ru.pelraro.channel.presentationlayer.dialogs.inflateLayout
import ru.pelraro.channel.presentationlayer.dialogs.requireViewById
import ru.pelraro.channel.presentationlayer.fragments.lazyUi

/**
 * The review prompt (destination review): the user rates the app with stars; a high rating opens
 * the app's store page, a low one hands over to support through the host's ReviewCallback, and
 * "later" only closes the prompt (the view model has already postponed the next one).
 */
class ReviewDialog : BaseDialog(), ReviewProgressBar.ProgressListener {

    /**
     * The dialog looks for this on the parent fragment first and then on the activity. If neither
     * implements it, a low rating still reports FEEDBACK and dismisses without opening support.
     */
    interface ReviewCallback {
        fun openSupport()
    }

    protected val mViewModel by viewModel<ReviewViewModel>()

    protected val mStars by lazyUi { requireViewById<ReviewProgressBar>(ViewIds.rate_group) }
    protected val mPositive by lazyUi { requireViewById<TextView>(ViewIds.positive_button) }
    protected val mNegative by lazyUi { requireViewById<TextView>(ViewIds.negative_button) }

    override fun getTheme() = StyleResourceIds.Theme_ReviewDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateLayout(inflater, container, R.layout.layout_review_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.handleState(ReviewViewModel.State.RATE)
        mStars.addProgressListener(this)
        mPositive.isEnabled = false
        mPositive.setOnClickListener { rate(mStars.currentProgress) }
        mNegative.setOnClickListener { dismiss() }
    }

    override fun onProgressChanged(newProgress: Int) {
        mViewModel.setRating(newProgress)
        // A rating that drops back to zero disables the button again, so a click only follows a
        // last reported rating above zero.
        mPositive.isEnabled = newProgress > 0
    }

    protected fun rate(rating: Int) {
        // With HIGH_RATING at 4, a rating of 4 or more goes to STORE, and a rating of 1 to 3 goes
        // to FEEDBACK.
        if (rating >= HIGH_RATING) {
            mViewModel.handleDirection(ReviewViewModel.Directions.STORE)
            openStore()
        } else {
            mViewModel.handleDirection(ReviewViewModel.Directions.FEEDBACK)
            (parentFragment as? ReviewCallback ?: activity as? ReviewCallback)?.openSupport()
        }
        // This runs after either branch, so the host lookup above happens while the dialog is
        // still attached.
        dismiss()
    }

    protected fun openStore() {
        val packageName = requireContext().packageName
        // The market scheme is tried first. If no app handles it, the same details page opens as a
        // web link.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    companion object {
        /** Four stars and up go to the store page. */
        private const val HIGH_RATING = 4
    }
}
