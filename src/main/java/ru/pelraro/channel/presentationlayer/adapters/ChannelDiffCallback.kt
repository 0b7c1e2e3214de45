/*
 * Tells DiffUtil how lists of AbstractObject changed, with special rules for EfirChannel. Channels
 * are matched by id, compared on a few fields, and reported with a payload naming the one field
 * that changed. Any other object is matched by class and compared with equals.
 */
package ru.pelraro.channel.presentationlayer.adapters

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.presentationlayer.adapters.callbacks.BaseDiffCallback

open class ChannelDiffCallback : BaseDiffCallback<AbstractObject>() {
    /**
     * Two EfirChannel items are the same item when their ids match; any two other items of the
     * same class count as the same item, so DiffUtil moves on to comparing contents.
     */
    override fun areItemsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        if (oldItem is EfirChannel && newItem is EfirChannel) {
            return oldItem.id == newItem.id
        }
        return oldItem::class == newItem::class
    }

    /**
     * For channels, only the id, the selection flag, the favourite flag and the number of programs
     * count, so other changed fields do not trigger a rebind.
     */
    override fun areContentsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return when {
            oldItem is EfirChannel && newItem is EfirChannel -> {
                // Programs are compared by count alone: swapping one program for another keeps the
                // size the same and reports no change.
                oldItem.id == newItem.id
                        && oldItem.selected == newItem.selected
                        && oldItem.isFavorite == newItem.isFavorite
                        && oldItem.programs.size == newItem.programs.size

            }
            else -> oldItem == newItem
        }
    }

    /**
     * Only the first difference in the order selected, programs, favourite is returned. For
     * example, if both selected and isFavorite flip, the payload is SELECTED and the favourite
     * change carries no payload of its own.
     */
    override fun getChangePayload(oldItem: AbstractObject, newItem: AbstractObject): Any? {
        if (oldItem is EfirChannel && newItem is EfirChannel) {
            if (oldItem.selected != newItem.selected) {
                return EfirChannel.Payload.SELECTED
            }
            if (oldItem.programs.size != newItem.programs.size) {
                return EfirChannel.Payload.PROGRAMS
            }
            if (oldItem.isFavorite != newItem.isFavorite) {
                return EfirChannel.Payload.FAVORITE
            }
        }
        // Reached for non-channels, or for channels whose checked fields all match but which
        // areContentsTheSame still judged different.
        return super.getChangePayload(oldItem, newItem)
    }
}
