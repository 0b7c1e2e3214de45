/*
 * Hands out the fragment's host activity as the view model store owner, read at each call; throws
 * when the fragment is detached.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class ChannelStoreOwnerProvider(private val fragment: Fragment) :
    () -> ViewModelStoreOwner {
  override fun invoke(): ViewModelStoreOwner = fragment.activity as ViewModelStoreOwner
}
