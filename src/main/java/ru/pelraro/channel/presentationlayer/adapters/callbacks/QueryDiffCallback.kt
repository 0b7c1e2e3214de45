/*
 * Diff rules where items match only when equal. Matched Query items count as unchanged when their
 * values agree.
 */
package ru.pelraro.channel.presentationlayer.adapters.callbacks

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.search.Query

internal class QueryDiffCallback : BaseDiffCallback<AbstractObject>() {
    override fun areItemsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        // Items of different classes always count as changed; two Query objects with equal values
        // count as unchanged even if other fields differ.
        if (oldItem::class == newItem::class) return if (oldItem is Query) (oldItem as Query).value == (newItem as Query).value else oldItem == newItem
        return false
    }
}
