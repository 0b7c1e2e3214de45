/*
 * Creates a TinderCardHolder for every row from the item_tinder layout via inflateLayout, and
 * hands a ClassDiffCallback to AbstractAdapter for diffing.
 */
package ru.pelraro.channel.features.tinder.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.features.tinder.LayoutIds
import ru.pelraro.channel.features.tinder.presentationlayer.adapters.holders.TinderCardHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.callbacks.ClassDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder

class TinderCardAdapter(inflater: LayoutInflater)
    : AbstractAdapter(inflater, ClassDiffCallback()) {

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        // The view type is ignored, so every position gets a card holder; the unchecked cast fits
        // it to the base signature.
        return TinderCardHolder(inflateLayout(LayoutIds.item_tinder, parent)) as ItemViewHolder<AbstractObject>
    }
}
