/*
 * Diff rules that treat any two items of the same runtime class as the same item, and redraw it
 * when equals reports a change.
 */
package ru.pelraro.channel.presentationlayer.adapters.callbacks

import ru.pelraro.channel.objects.AbstractObject

open class ClassDiffCallback : BaseDiffCallback<AbstractObject>() {
    override fun areItemsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        // A list holding one item per class keeps each item in place.
        return oldItem::class == newItem::class
    }

    override fun areContentsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return oldItem == newItem
    }
}
