/*
 * Gson-mapped user profile whose type string decides the kid and guest checks, plus a locally
 * checked PIN. The companion's create fills a profile from arguments with optional settings. Fixed
 * master and kid instances, with ids -1 and -2, are built once and handed out by the masterProfile
 * and kidProfile getters.
 */
package ru.pelraro.channel.objects.authorization

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractIdObject

class Profile : AbstractIdObject() {

    @SerializedName("name")
    var name: String = ""

    @SerializedName("age")
    var age: Int = 0

    @SerializedName("type")
    var type: String = ""

    @SerializedName("pin")
    var pin: String = ""

    /**
     * Only the exact string kid matches; master and the empty guest type give false.
     */
    val isKid: Boolean
    get() = type == "kid"

    @SerializedName("search_available")
    var isSearchAvailable: Boolean = true

    @SerializedName("pincode_available")
    var isPincodeAvailable: Boolean = true

    /**
     * A profile that watches series only: its feed holds seasons and nothing else.
     */
    @SerializedName("series_only")
    var isSeriesOnly: Boolean = false

    /**
     * The empty profile, before a master or kid profile is chosen.
     */
    fun isGuest(): Boolean = type.isEmpty()

    /**
     * Plain string equality, so while pin is still the default empty string an empty code passes.
     */
    fun checkPin(code: String): Boolean {
        return code == pin
    }

    fun setPinCode(code: String) {
        pin = code
    }

  companion object factory {
      /**
       * isSeriesOnly is not a parameter, so every profile built here keeps false.
       */
      fun create(
            name: String,
            type: String,
            id: Long,
            pin: String = "",
            age : Int = 0,
            searchAvailable: Boolean = true,
            pincodeAvailable: Boolean = true
    ) = Profile().apply {
                this.id = id
                this.name = name
                this.age = age
                this.type = type
                this.pin = pin
                isSearchAvailable = searchAvailable
                isPincodeAvailable = pincodeAvailable
            }

      private val empty = create("", "", 0L)

      /**
       * master and kid are single shared objects, so a change made through masterProfile or
       * kidProfile, such as setPinCode, is seen by every later caller.
       */
      private val master = create("", "master", -1L, pincodeAvailable = false)

      /**
       * age 3 and type kid make isKid true; like master, it has pincodeAvailable false.
       */
      private val kid = create("", "kid", -2L, pincodeAvailable = false, age = 3)

      val kidProfile : Profile
      get() = kid

      val masterProfile : Profile
      get() = master

      /**
       * A new master profile, for a client that has none stored.
       */
      fun createDefault() = create("", "master", -1L, pincodeAvailable = false)

  }
}
