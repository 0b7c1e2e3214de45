/*
 * Carries one optional PseudoCategory navigation argument, written to and read from a Bundle under
 * the key "category". Equality, hashing and toString depend only on that value.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import ru.pelraro.channel.objects.filter.PseudoCategory

class CategoryVideoFragmentArgs(
  val category: PseudoCategory? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Picks the Bundle writer from the class's type at run time, trying Parcelable before
    // Serializable. If PseudoCategory is neither, nothing is stored and fromBundle later yields
    // null.
    if (Parcelable::class.java.isAssignableFrom(PseudoCategory::class.java)) {
      result.putParcelable("category", this.category as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(PseudoCategory::class.java)) {
      result.putSerializable("category", this.category as Serializable?)
    }
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other !is CategoryVideoFragmentArgs) return false
    if (category != other.category) return false
    return true
  }

  override fun hashCode(): Int{
    var result = category?.hashCode() ?: 0
    return result
  }

  override fun toString(): String{
    return "CategoryVideoFragmentArgs(category=$category)"
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CategoryVideoFragmentArgs {
      // Sets the class loader so that a parceled PseudoCategory can be unmarshalled with the app's
      // classes.
      bundle.setClassLoader(CategoryVideoFragmentArgs::class.java.classLoader)
      val __category : PseudoCategory?
      if (bundle.containsKey("category")) {
        if (Parcelable::class.java.isAssignableFrom(PseudoCategory::class.java) ||
            Serializable::class.java.isAssignableFrom(PseudoCategory::class.java)) {
          __category = bundle.get("category") as PseudoCategory?
        } else {
          throw UnsupportedOperationException(PseudoCategory::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __category = null
      }
      return CategoryVideoFragmentArgs(__category)
    }
  }
}
