/*
 * Navigation arguments for a serial video screen, made of an optional season and an optional
 * playlist item. toBundle stores each value under its own key, choosing putParcelable or
 * putSerializable from the declared class. fromBundle reads the keys back, and an absent key
 * yields null.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo

data class SerialVideoFragmentArgs(
		val serial: SeasonInfo? = null,
		val item: PlaylistItem? = null
) : NavArgs {
	fun toBundle(): Bundle {
		val result = Bundle()
		// The check is on the class, not the value, so a null value is still written under its
		// key. It is read back as null.
		if (Parcelable::class.java.isAssignableFrom(SeasonInfo::class.java)) {
			result.putParcelable("serial", this.serial as Parcelable?)
		} else if (Serializable::class.java.isAssignableFrom(SeasonInfo::class.java)) {
			result.putSerializable("serial", this.serial as Serializable?)
		}

		if (Parcelable::class.java.isAssignableFrom(PlaylistItem::class.java)) {
			result.putParcelable("item", this.item as Parcelable?)
		} else if (Serializable::class.java.isAssignableFrom(PlaylistItem::class.java)) {
			result.putSerializable("item", this.item as Serializable?)
		}

		return result
	}

	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle): SerialVideoFragmentArgs {
			// Setting the class loader lets Parcelable values of app classes be unmarshalled.
			bundle.classLoader = SerialVideoFragmentArgs::class.java.classLoader
			val serial: SeasonInfo?
			if (bundle.containsKey("serial")) {
				// Throws only when the key is present and the type is neither Parcelable nor
				// Serializable.
				if (!Parcelable::class.java.isAssignableFrom(SeasonInfo::class.java) && !Serializable::class.java.isAssignableFrom(SeasonInfo::class.java)) {
					throw UnsupportedOperationException(SeasonInfo::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
				}

				serial = bundle.get("serial") as SeasonInfo?
			} else {
				serial = null
			}

			val item: PlaylistItem?
			if (bundle.containsKey("item")) {
				if (!Parcelable::class.java.isAssignableFrom(PlaylistItem::class.java) && !Serializable::class.java.isAssignableFrom(PlaylistItem::class.java)) {
					throw UnsupportedOperationException(PlaylistItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
				}

				item = bundle.get("item") as PlaylistItem?
			} else {
				item = null
			}

			return SerialVideoFragmentArgs(serial, item)
		}
	}
}
