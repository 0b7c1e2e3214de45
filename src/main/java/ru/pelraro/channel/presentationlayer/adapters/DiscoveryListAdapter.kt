/*
 * Extends ChannelAdapter for the discovery feed, adding holders for selection galleries, banners,
 * serial galleries and the efir gallery. getItemViewType checks the item's class in a fixed order
 * and returns a type from 3 to 9. onCreateViewHolder inflates the layout for that type and builds
 * its holder. Anything it does not recognise, channels and stubs included, goes to ChannelAdapter.
 * All holders share one listener, whose interface gathers every holder callback, and
 * SerialGalleryHolder also gets the parent's shared view pool.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.R
import ru.pelraro.channel.features.authorization.presentationlayer.adapters.holders.AuthBannerHolder
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderBanner
import ru.pelraro.channel.features.tinder.presentationlayer.adapters.holders.TinderBannerHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirSelection
import ru.pelraro.channel.objects.authorization.AuthBanner
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.adapters.holders.BrandSelectionHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.EfirSelectionHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.SelectionHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.SerialGalleryHolder
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class DiscoveryListAdapter(inflater: LayoutInflater, listener: Listener) :
    ChannelAdapter(inflater, listener) {

    /**
     * The constructor only accepts this narrower Listener, so the cast always succeeds and holders
     * get the full callback set.
     */
    override val listener: Listener
        get() = super.listener as Listener

    /**
     * Checks run in order, and the first match wins; for example, a Selections.Item is never
     * tested against the banner or season classes.
     */
    override fun getItemViewType(position: Int): Int {
        val obj = getItem(position)
        if (obj is Selections.Item) {
            // A missing meta or header counts as not a brand, and the item falls through to the
            // display-configuration choice.
            val isBanner = obj.meta?.header?.type == "brand"
            return when {
                isBanner -> SELECTION_BRAND_ITEM_TYPE
                else -> when (obj.resolveDisplayConfiguration()) {
                    Selections.DisplayConfiguration.HORIZONTAL -> SELECTION_ITEM_TYPE_HORIZONTAL
                    Selections.DisplayConfiguration.DEFAULT -> SELECTION_ITEM_TYPE_PORTRAIT
                }
            }
        } else if (obj is AuthBanner) {
            return AUTH_BANNER_TYPE
        } else if (obj is TinderBanner) {
            return TINDER_BANNER_TYPE
        } else if (obj is SeasonInfo) {
            return SERIAL_GALLERY_TYPE
        } else if (obj is EfirSelection) {
            return EFIR_GALLERY_TYPE
        } else {
            // Channels and stubs reach ChannelAdapter's mapping here.
            return super.getItemViewType(position)
        }

    }

    /**
     * Every branch makes a holder and casts it with one unchecked cast at the end, the same as the
     * parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when (viewType) {
            SELECTION_ITEM_TYPE_PORTRAIT -> {
                val view = ViewUtils.inflateSafely(inflater, R.layout.item_selection_gallery, parent)
                // SelectionHolder is given the layout of its inner video rows, so portrait and
                // horizontal galleries differ in both outer and inner layouts.
                SelectionHolder(view, R.layout.item_selection_video, listener)
            }
            SELECTION_ITEM_TYPE_HORIZONTAL -> {
                val view = ViewUtils.inflateSafely(inflater, R.layout.item_horizontal_selection_gallery, parent)
                SelectionHolder(view, R.layout.item_horizontal_selection_video, listener)
            }
            SELECTION_BRAND_ITEM_TYPE -> {
                val view = ViewUtils.inflateSafely(inflater,  R.layout.item_selection_brand_gallery, parent)
                // Brand galleries reuse the portrait inner row layout with their own outer layout.
                BrandSelectionHolder(view, R.layout.item_selection_video, listener)
            }
            EFIR_GALLERY_TYPE -> {
                val view = ViewUtils.inflateSafely(inflater,  R.layout.item_horizontal_selection_efir_gallery, parent)
                EfirSelectionHolder(view, listener)
            }
            AUTH_BANNER_TYPE -> {
                val view = ViewUtils.inflateSafely(inflater,  R.layout.item_auth_banner, parent)
                AuthBannerHolder(view, listener)
            }
            SERIAL_GALLERY_TYPE -> {
                val view = ViewUtils.inflateSafely(inflater,  R.layout.item_serial, parent)
                // Serial galleries share the pool from ChannelAdapter, which channel holders use
                // too.
                SerialGalleryHolder(view, listener, pool)
            }
            TINDER_BANNER_TYPE -> {
                val view = ViewUtils.inflateSafely(inflater,  R.layout.item_tinder_banner, parent)
                TinderBannerHolder(view, listener)

            }
            else -> super.onCreateViewHolder(parent, viewType)
        } as ItemViewHolder<AbstractObject>
    }


    /**
     * An implementation must handle every holder's callbacks as well as the channel and stub ones.
     */
    interface Listener :
        ChannelAdapter.Listener,
        SelectionHolder.IListener,
        AuthBannerHolder.OnBannerClickListener,
        SerialGalleryHolder.IListener,
        TinderBannerHolder.OnBannerClickListener,
        BrandSelectionHolder.IListener,
        EfirSelectionHolder.IListener

    companion object {
        /**
         * Numbers start at 3, above ChannelAdapter's channel type 2, and each must stay distinct
         * from it.
         */
        private const val SELECTION_ITEM_TYPE_PORTRAIT = 3
        private const val SELECTION_ITEM_TYPE_HORIZONTAL = 4
        private const val SELECTION_BRAND_ITEM_TYPE = 5
        private const val EFIR_GALLERY_TYPE = 6
        private const val AUTH_BANNER_TYPE = 7
        private const val SERIAL_GALLERY_TYPE = 8
        private const val TINDER_BANNER_TYPE = 9
    }
}
