/*
 * Diffs quality lists by treating two VideoQuality entries of equal height as the same item, for
 * example two entries with height 720, and falling back to equals for everything else.
 */
package ru.pelraro.channel.presentationlayer.adapters

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.video.VideoQuality
import ru.pelraro.channel.presentationlayer.adapters.callbacks.BaseDiffCallback

class VideoQualityDiffCallback : BaseDiffCallback<AbstractObject>() {

    override fun areItemsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return if (oldItem::class == newItem::class) {
            // The cast holds because both classes were just found equal.
            if (oldItem is VideoQuality) oldItem.height == (newItem as VideoQuality).height else oldItem == newItem
        } else oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return oldItem == newItem
    }
}
