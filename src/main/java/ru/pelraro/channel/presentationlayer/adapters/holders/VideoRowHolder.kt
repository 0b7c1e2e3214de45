/*
 * Holder for a playlist video row. Bind fills in the title and duration, and sets the discommend
 * icon and wrapper alpha only while the block button is visible. It then loads a poster or preview
 * sized to the item width. Clicks on rate and block become listener actions, and any other click
 * on the row reports an item click. setBlockState and setRateVisible switch which controls show.
 * The block, rate and alphaWrapper views may be absent from the layout.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.getImageAt
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class VideoRowHolder(view : View, private val listener : PlaylistItemHolder.IListener)
    : ItemViewHolder<PlaylistItem>( view), View.OnClickListener
{
    // Each view is looked up once, on first access; the nullable ones may be missing from the
    // layout.
    protected val image by lazy { findView<ImageView>( R.id.image ) }
    protected val block by lazy { findView<ImageView?>( R.id.block ) }
    protected val play by lazy { findView<ImageView>( R.id.play ) }
    protected val rate by lazy { findView<ImageView?>( R.id.rate ) }
    protected val title by lazy { findView<TextView>( R.id.title ) }
    protected val time by lazy { findView<TextView>( R.id.time ) }
    protected val alphaWrapper by lazy { findView<View?>( R.id.alpha_wrapper ) }

    protected val imageWidth by lazy {
        itemView.resources.getDimension( R.dimen.playlist_item_width ).toInt()
    }
    protected val imageSetter by lazy {
        ImageSetter.from( itemView.context )
    }

    companion object
    {
    }

    init
    {
        itemView.setOnClickListener( this )
        block?.setOnClickListener( this )
        rate?.setOnClickListener( this )
    }

    open override fun bind(data: Any?)
    {
        super.bind(data)

        getItem()?.let {
            title.text = it.getCachedTitle()
            time.text = it.formattedDuration

            val block = block
            // The icon and alpha change only while block is shown, so a hidden block leaves them
            // as they were, for example from a recycled row.
            if ( null != block && block.visibility == View.VISIBLE )
            {
                val Discommend: Boolean = it.metadata.isDiscommend
                if ( Discommend )
                {
                    block.setImageResource( R.drawable.ic_medium_discommend_delete )
                    alphaWrapper?.alpha = 1f
                }
                else if ( !Discommend )
                {
                    block.setImageResource( R.drawable.ic_discommend_add )
                    alphaWrapper?.alpha = 0.5f
                }
            }

            // Picks an image from posterOrPreview for the width read from playlist_item_width,
            // truncated to whole pixels.
            val imageAt = it.posterOrPreview.getImageAt( imageWidth )
            imageSetter.loadImage(
                    imageAt, image )
        }
    }

    fun setBlockState( state : Boolean )
    {
        block?.let {
            ViewUtils.setVisible( it, state )
        }
        // Play and time hide while block shows, and the reverse.
        ViewUtils.setVisible( play, !state )
        ViewUtils.setVisible( time, !state )
    }

    fun setRateVisible( visible : Boolean )
    {
        rate?.let {
            ViewUtils.setVisible( it, visible )
        }
    }

    override fun onClick(v: View)
    {
        when(v.id)
        {
            R.id.rate -> listener.onItemAction( itemView, getItem()!!, PlaylistItemHolder.IListener.Actions.rate )
            R.id.block -> listener.onItemAction( itemView, getItem()!!, PlaylistItemHolder.IListener.Actions.discommend )
            else -> listener.onItemClick( itemView, getItem()!! )
        }
    }
}
