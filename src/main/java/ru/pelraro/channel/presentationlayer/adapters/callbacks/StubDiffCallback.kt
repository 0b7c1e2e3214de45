/*
 * Diff rules where a same-class stub pair matches unless the new stub has isForceUpdate set. Every
 * other pair matches only by equals, and contents compare by equals.
 */
package ru.pelraro.channel.presentationlayer.adapters.callbacks

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub

internal class StubDiffCallback : BaseDiffCallback<AbstractObject>() {
    override fun areItemsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        if (oldItem::class == newItem::class) {
            if (oldItem is Stub) {
                // The old stub's flag is ignored; only the incoming stub can make DiffUtil treat
                // it as a new item.
                return !(newItem as Stub).isForceUpdate
            }
            return oldItem == newItem
        }
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return oldItem == newItem
    }
}
