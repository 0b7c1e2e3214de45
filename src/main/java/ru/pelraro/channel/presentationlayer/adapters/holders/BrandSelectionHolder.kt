/*
 * Selection row that shows a brand header: a title, a description line and a link view. bindTitle
 * replaces the base title binding with values from item.meta.header and hides the link and the
 * description when they have no text. A click on the link is passed to IListener.onItemClick
 * together with the bound item.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class BrandSelectionHolder(
        view: View, type: Int,
        listener: IListener
) : SelectionHolder(view, type, listener) {
    
    val link: View by lazyView { findView<View>(R.id.link) }
    val description: TextView by lazyView { findView<TextView>(R.id.description) }

    /**
     * This cast holds only because the constructor accepts an IListener.
     */
    protected val brandListener: IListener
        get() = listener as IListener

    init {
        link.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Throws if the link is clicked before any item is bound.
                brandListener.onItemClick(
                        data ?: throw NullPointerException(),
                        view
                )
            }
        })
    }

    override fun bindTitle(item: Selections.Item) {
        val meta = item.meta
        val brandMeta = meta?.header
        val link = brandMeta?.actionButton?.link ?: ""
        // A blank or missing description falls back to the action button title. Example:
        // description "" becomes null through takeIf, so the button title is shown. If both are
        // missing the text is "".
        val linkTitle = brandMeta?.description?.takeIf { !it.isNullOrBlank() } ?: brandMeta?.actionButton?.title ?: ""
        val brandTitle = brandMeta?.title
        
        title.text = brandTitle
        description.text = linkTitle
        
        // this.link is the view; the local link is the URL string that decides whether the view
        // shows.
        ViewUtils.setVisible(this.link, !link.isNullOrBlank())
        ViewUtils.setVisible(description, !linkTitle.isNullOrBlank())
    }

    interface IListener : SelectionHolder.IListener {

        fun onItemClick(item: Selections.Item, view: View)
    }

}
