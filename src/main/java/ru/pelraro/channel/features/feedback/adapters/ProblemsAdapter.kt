/*
 * Adapter for the feedback problem list, built on BaseChannelAdapter with a ClassDiffCallback.
 * Problem items map to view type 2 and a ProblemHolder wired to the listener. The base adapter
 * asks for the stub row through createStubHolder, which is supplied here, and all other types go
 * to the base class. One Listener combines stub clicks and problem clicks, so one object serves
 * both kinds of row.
 */
package ru.pelraro.channel.features.feedback.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.features.feedback.FeedbackResourceIds
import ru.pelraro.channel.features.feedback.presentationlayer.adapters.holders.ProblemHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.presentationlayer.adapters.BaseChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.callbacks.ClassDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.AbstractHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

open class ProblemsAdapter(private val layoutInflater: LayoutInflater, private val listener: Listener) : BaseChannelAdapter(layoutInflater, ClassDiffCallback()) {

    interface Listener : StubHolder.StubClickListener, ProblemHolder.ProblemClickListener

    @Suppress("UNCHECKED_CAST")
    override fun createStubHolder(parent: ViewGroup): AbstractHolder<AbstractObject> {
        return StubHolder(ViewUtils.inflateSafely(layoutInflater, FeedbackResourceIds.item_content_stub, parent), listener) as AbstractHolder<AbstractObject>
    }

    /**
     * Gives subclasses such as ProblemCustomAdapter access to the private constructor inflater.
     */
    protected val inflater get() = layoutInflater

    /**
     * Each holder is typed for its own item class, so the cast widens it to the AbstractObject
     * holder the base adapter expects. The suppress hides the unchecked-cast warning.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractHolder<AbstractObject> {

        return when (viewType) {

            TYPE_PROBLEM -> {
                ProblemHolder(ViewUtils.inflateSafely(layoutInflater, FeedbackResourceIds.item_problem, parent), listener)
            }

            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        } as AbstractHolder<AbstractObject>
    }

    override fun getItemViewType(position: Int): Int {

        val value = getItem(position)

        return when {

            value is Problem -> TYPE_PROBLEM
            else -> super.getItemViewType(position)
        }
    }

    companion object {

        private const val TYPE_PROBLEM = 2
    }
}
