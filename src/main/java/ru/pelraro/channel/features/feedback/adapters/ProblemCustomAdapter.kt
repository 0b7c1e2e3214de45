/*
 * Adds a separate row type to the problems list for problems flagged custom, built with a holder
 * that also gets the custom listener and the inflater. View type choice and holder creation handle
 * only that flag and pass everything else to ProblemsAdapter, so stubs and ordinary problems
 * behave as before. attachImages adds images to custom problems in the current list and redraws
 * all rows.
 */
package ru.pelraro.channel.features.feedback.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.features.feedback.FeedbackResourceIds
import ru.pelraro.channel.features.feedback.presentationlayer.adapters.holders.ProblemCustomHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.AttachmentImage
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.presentationlayer.adapters.holders.AbstractHolder
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class ProblemCustomAdapter(layoutInflater: LayoutInflater, private val customListener: Listener) : ProblemsAdapter(layoutInflater, customListener) {

    interface Listener : ProblemsAdapter.Listener, ProblemCustomHolder.CustomListener

    override fun getItemViewType(position: Int): Int {

        // The list may also hold the loading stub the screen adds; it is typed by ProblemsAdapter.
        val value = getItem(position) as? Problem

        return when {

            // Checked before delegating, so a custom problem gets type 3 instead of the parent's
            // type 2. Non-Problem items give null here and fall through.
            value?.isCustom == true -> TYPE_PROBLEM_CUSTOM
            else -> super.getItemViewType(position)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractHolder<AbstractObject> {

        return when (viewType) {

            TYPE_PROBLEM_CUSTOM -> {
                ProblemCustomHolder(inflater, ViewUtils.inflateSafely(inflater, FeedbackResourceIds.item_problem_custom, parent), customListener)
            }

            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        } as AbstractHolder<AbstractObject>
    }

    fun attachImages(listOfAttachments: List<AttachmentImage>) {

        for (item in currentList) {
            val problem = item as? Problem
            if (problem?.isCustom == true) {
                // Only objects inside the list change, not the list itself, so no new list is
                // submitted and the full refresh below redraws the rows.
                problem.attachments.addAll(listOfAttachments)
            }
        }

        notifyDataSetChanged()
    }

    companion object {

        /**
         * Must differ from the parent's type 2 so the two holders never get mixed up.
         */
        private const val TYPE_PROBLEM_CUSTOM = 3
    }
}
