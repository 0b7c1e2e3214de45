/*
 * View holder that shows a TinderItem's poster in the card ImageView. On each bind it picks a
 * poster image by screen width and loads it through ImageSetter with a bright-gray placeholder.
 */
package ru.pelraro.channel.features.tinder.presentationlayer.adapters.holders

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import ru.pelraro.channel.drawable.ColorResources
import ru.pelraro.channel.drawable.ViewIds
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItem
import ru.pelraro.channel.objects.getImageAt
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter

class TinderCardHolder(view: View): ItemViewHolder<TinderItem>(view) {

    protected val mCard by lazy {
        findView(ViewIds.card) as ImageView
    }
    protected val mDisplay by lazy(LazyThreadSafetyMode.NONE) {
        // These are system metrics, so the width is the full screen's, not this view's.
        Resources.getSystem().displayMetrics
    }

    protected val mImageSetter by lazy(LazyThreadSafetyMode.NONE) {
        ImageSetter.from(itemView.context)
    }


    override fun bind(o: Any?) {
        super.bind(o)

        val item = data
        // posters is read with a safe call, so an unbound holder still reaches getImageAt, with a
        // null receiver.
        val path = item?.posters.getImageAt(mDisplay.widthPixels)
        mImageSetter.loadPlaceholder(path, mCard, ColorResources.bright_gray)
    }
}
