/*
 * Gives subclasses identity by id: equality and hash follow only the id, so two objects both left
 * at id 0 are equal.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName

open class AbstractIdObject : AbstractObject() {
    @SerializedName("id")
    open var id: Long = 0

    override fun equals(other: Any?) = when {
        other is AbstractIdObject -> id == other.id
        else -> super.equals(other)
    }

    override fun hashCode() = id.hashCode()

}
