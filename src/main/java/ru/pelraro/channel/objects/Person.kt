/*
 * Deserialized person with an id that defaults to 0 and a lateinit name.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName

open class Person : AbstractObject() {
    @SerializedName("id")
    val id: Long = 0
    @SerializedName("name")
    lateinit var name: String
}
