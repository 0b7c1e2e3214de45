/*
 * Shows one video quality option as a checkable row and passes taps on it to a QualityListener. On
 * bind, the row is checked for the current quality and its label is either the auto caption or the
 * pattern filled with the height.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.VideoQuality
import ru.pelraro.channel.presentationlayer.widgets.RelativeWidget

class VideoQualityHolder(
    view: View, 
    private val listener: VideoQualityHolder.QualityListener
) : ItemViewHolder<VideoQuality>(view), View.OnClickListener {
    
    protected val text: TextView by lazy { 
        findView<TextView>(R.id.title) 
    }
    
    protected val cell: RelativeWidget by lazy { 
        findView<RelativeWidget>(R.id.cell) 
    }

    protected val valueAuto by lazy { context.getString(R.string.caption_video_preferences_auto) }
    protected val valuePattern by lazy { context.getString(R.string.caption_video_preferences_value_pattern) }
    
    init {
        cell.setOnClickListener(this)
    }

    override fun bind(data: Any?) {
        super.bind(data)

        getItem()?.let {
            cell.setChecked(it.isCurrent)

            // An index of -1 selects the auto caption; otherwise the height fills the pattern,
            // e.g. height 720 gives the pattern with 720 in it.
            val title = if (it.index != -1) String.format(valuePattern, it.height) else valueAuto
            text.text = title
        }
    }

    override fun onClick(v: View) {
        // getItem()!! assumes bind has already set data, or the click throws.
        listener.onQualityClick(v, getItem()!!)
    }

    /**
     * The click handler passes the tapped cell view and the bound quality option.
     */
    interface QualityListener {
        
        fun onQualityClick(view: View?, option: VideoQuality?)
    }

}
