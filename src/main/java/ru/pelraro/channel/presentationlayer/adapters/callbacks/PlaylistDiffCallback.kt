/*
 * Diff rules for playlist lists. Items of different classes match only when equal, playlist items
 * match by contentId, stubs match unless the new stub asks for a forced update, and anything else
 * matches by equals. Content changes are judged by equals.
 */
package ru.pelraro.channel.presentationlayer.adapters.callbacks

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem

class PlaylistDiffCallback : BaseDiffCallback<AbstractObject>() {
    override fun areItemsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        val sameClass = oldItem::class == newItem::class
        if (!sameClass) return oldItem == newItem

        if (oldItem is PlaylistItem) {
            val o = oldItem as PlaylistItem?
            val n = newItem as PlaylistItem
            return o!!.contentId == n.contentId
        }

        if (oldItem is Stub) {
            val forceUpdate = (newItem as Stub).isForceUpdate
            // A forced-update stub counts as a different item, so DiffUtil removes and reinserts
            // it instead of rebinding it in place.
            return !forceUpdate
        }

        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return oldItem == newItem
    }
}
