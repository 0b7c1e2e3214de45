/*
 * DiffUtil callback for the program list: any two items of the same class count as the same item,
 * and programs are rebound only when id, isLive or selected differs.
 */
package ru.pelraro.channel.presentationlayer.adapters

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.presentationlayer.adapters.callbacks.BaseDiffCallback

open class ProgramDiffCallback : BaseDiffCallback<AbstractObject>() {

    override fun areItemsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return oldItem::class == newItem::class
    }

    override fun areContentsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean {
        return if (oldItem is EfirChannel.Program && newItem is EfirChannel.Program) {
            // Changes in any other Program field produce no rebind.
            oldItem.id == newItem.id && oldItem.isLive == newItem.isLive && oldItem.selected == newItem.selected
        } else oldItem == newItem
    }
}
