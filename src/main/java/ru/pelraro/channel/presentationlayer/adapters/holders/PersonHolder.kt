/*
 * Shows a Person's name and an avatar whose URL is built from the person's id through a string
 * resource. Taps on the layout view report the avatar view and the bound person to the
 * PersonListener.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.Person
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter

class PersonHolder(view: View, private val mListener: PersonListener) :
    ItemViewHolder<Person>(view), View.OnClickListener {

    protected val mLayout by lazy { findView<View>(R.id.layout) }
    protected val mImage by lazy { findView<ImageView>(R.id.image) }
    protected val mText by lazy { findView<TextView>(R.id.text) }
    protected val mImageSetter by lazy { ImageSetter.from(context()) }

    init {
        // Reading mLayout here forces its lazy lookup at construction, and clicks are taken from
        // this view rather than the whole row.
        mLayout.setOnClickListener(this)
    }

    override fun bind(data: Any?) {
        super.bind(data)

        val holder = this.data
        // With null data the views keep whatever they showed before.
        holder?.let { h ->
            mText?.text = h.name
            mImage?.let { mImageSetter.loadImage(context().getString(R.string.person_avatar_url, h.id), it) }
        }
    }

    override fun onClick(v: View?) {
        // Throws if tapped before any person was bound.
        mListener.onItemClick(mImage, data ?: throw NullPointerException())
    }

    interface PersonListener {
        fun onItemClick(image: View?, person: Person)
    }
}
