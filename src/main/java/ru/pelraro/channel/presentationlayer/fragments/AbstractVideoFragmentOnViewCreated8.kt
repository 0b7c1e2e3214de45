/*
 * Adapts a FrameRateListener so it can be passed wherever a one-argument function over
 * PlaylistItem is expected. invoke forwards to update, which casts the stored receiver back to
 * FrameRateListener and calls its update. getName, getOwner and getSignature describe that target
 * method to Kotlin reflection.
 */
package ru.pelraro.channel.presentationlayer.fragments

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import ru.pelraro.channel.objects.video.PlaylistItem

// Bound reference to AbstractVideoFragment.FrameRateListener::update.
internal class AbstractVideoFragmentOnViewCreated8(receiver: AbstractVideoFragment.FrameRateListener) :
    FunctionReference(1, receiver), Function1<PlaylistItem, Unit> {
  override fun invoke(p1: PlaylistItem) {
    update(p1)
  }

  override fun getName(): String {
    return "update"
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(AbstractVideoFragment.FrameRateListener::class.java)
  }

  override fun getSignature(): String {
    return "update(Lru/pelraro/channel/objects/video/PlaylistItem;)V"
  }

  fun update(playlistItem: PlaylistItem) {
    (this.receiver as AbstractVideoFragment.FrameRateListener).update(playlistItem)
  }
}
