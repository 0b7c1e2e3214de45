/*
 * Shows an account profile in a list row, with an icon and caption chosen from the profile's type,
 * and reports row taps to a ProfileListener together with the bound profile.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.pelraro.channel.R
import ru.pelraro.channel.objects.authorization.Profile

class ProfileHolder(view: View, val listener: ProfileListener) : ItemViewHolder<Profile>(view) {

    val title by lazyValue { findView<TextView>(R.id.title) }
    val image by lazyValue { findView<ImageView>(R.id.image) }
    protected val textMe by lazyValue { context().getString(R.string.caption_account_profile_mater) }

    init {
        view.setOnClickListener { v -> listener.onProfileClick(v, data!!) }
    }

    override fun bind(data: Any?) {
        super.bind(data)

        this.data?.let {
            // The types "master" and "kid" get their own icons. Any other type falls back to the
            // generic account icon.
            when (it.type) {
                "master" -> image.setImageResource(R.drawable.ic_profile_master)
                "kid" -> image.setImageResource(R.drawable.ic_profile_kid)
                else -> image.setImageResource(R.drawable.ic_account)
            }
            // A master profile shows a fixed localized caption instead of its own name.
            title.text = when (it.type) {
                "master" -> textMe
                else -> it.name
            }

        }
    }

    interface ProfileListener {
        fun onProfileClick(v: View, profile: Profile)
    }
}
