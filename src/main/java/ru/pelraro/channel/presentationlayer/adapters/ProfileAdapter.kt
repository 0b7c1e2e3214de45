/*
 * Shows Profile items with ProfileHolder and supports no stub rows. Profiles become type 2; any
 * other item falls back to BaseChannelAdapter, where a Stub item is typed as a stub and then
 * reaches createStubHolder, which throws.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.presentationlayer.adapters.callbacks.IdDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ProfileHolder

class ProfileAdapter(inflater: LayoutInflater, private val listener: ProfileListener)
    : BaseChannelAdapter(inflater, IdDiffCallback()) {

    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        // Reached whenever the list contains a Stub, so callers must submit lists without stubs.
        throw IllegalStateException("createStubHolder -> doesn't support")
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is Profile) {
            TYPE_PROFILE
        } else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when(viewType) {
            TYPE_PROFILE ->
                ProfileHolder(inflateLayout(R.layout.item_profile, parent), listener) as ItemViewHolder<AbstractObject>
            else -> super.onCreateViewHolder(parent, viewType)
        }

    }

    /**
     * Adapter-level alias for ProfileHolder.ProfileListener, the only listener type passed to
     * holders here.
     */
    interface ProfileListener : ProfileHolder.ProfileListener

    companion object {
        private const val TYPE_PROFILE = 2
    }
}
