/*
 * Holds two optional navigation arguments, a Channel and a PlaylistItem, and converts them to and
 * from a Bundle under the keys "channel" and "item". Each value is handled on its own, so either
 * may be null or absent independently of the other. equals and hashCode compare and combine both
 * values.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem

class ChannelVideoFragmentArgs(
  val channel: Channel? = null,
  val item: PlaylistItem? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Each value tries Parcelable first and then Serializable. A type that is neither is left out
    // of the Bundle, while a null value is still stored under its key.
    if (Parcelable::class.java.isAssignableFrom(Channel::class.java)) {
      result.putParcelable("channel", this.channel as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Channel::class.java)) {
      result.putSerializable("channel", this.channel as Serializable?)
    }
    if (Parcelable::class.java.isAssignableFrom(PlaylistItem::class.java)) {
      result.putParcelable("item", this.item as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(PlaylistItem::class.java)) {
      result.putSerializable("item", this.item as Serializable?)
    }
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other !is ChannelVideoFragmentArgs) return false
    if (channel != other.channel) return false
    if (item != other.item) return false
    return true
  }

  override fun hashCode(): Int{
    var result = channel?.hashCode() ?: 0
    // Combines the two hashes as 31 * channel + item, with null counting as 0. For example, a
    // channel hash of 2 with a null item gives 62, and a null channel with an item hash of 5 gives
    // 5.
    result = 31 * result + (item?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String{
    return "ChannelVideoFragmentArgs(channel=$channel, item=$item)"
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ChannelVideoFragmentArgs {
      // Needed before reading so that parceled Channel and PlaylistItem objects resolve with the
      // app's class loader.
      bundle.setClassLoader(ChannelVideoFragmentArgs::class.java.classLoader)
      val __channel : Channel?
      if (bundle.containsKey("channel")) {
        if (Parcelable::class.java.isAssignableFrom(Channel::class.java) ||
            Serializable::class.java.isAssignableFrom(Channel::class.java)) {
          __channel = bundle.get("channel") as Channel?
        } else {
          throw UnsupportedOperationException(Channel::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __channel = null
      }
      val __item : PlaylistItem?
      if (bundle.containsKey("item")) {
        if (Parcelable::class.java.isAssignableFrom(PlaylistItem::class.java) ||
            Serializable::class.java.isAssignableFrom(PlaylistItem::class.java)) {
          __item = bundle.get("item") as PlaylistItem?
        } else {
          throw UnsupportedOperationException(PlaylistItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __item = null
      }
      return ChannelVideoFragmentArgs(__channel, __item)
    }
  }
}
