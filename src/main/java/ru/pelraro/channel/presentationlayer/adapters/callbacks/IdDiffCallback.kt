/*
 * Diff rules that match items by id when both carry one and fall back to equals otherwise. A
 * matched pair is redrawn when equals differs.
 */
package ru.pelraro.channel.presentationlayer.adapters.callbacks

import ru.pelraro.channel.objects.AbstractIdObject
import ru.pelraro.channel.objects.AbstractObject

internal class IdDiffCallback : BaseDiffCallback<AbstractObject>() {
    override fun areItemsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        if (oldItem is AbstractIdObject && newItem is AbstractIdObject)
            return oldItem.id == newItem.id
        // A mixed pair, one with an id and one without, matches only when equal.
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return oldItem == newItem
    }
}
