/*
 * Immutable authorization outcome of a flag and an optional cause; fromError always gives state
 * false, even when the error passed is null.
 */
package ru.pelraro.channel.objects.authorization

import ru.pelraro.channel.objects.AbstractObject

data class AuthorizationState(
        val state: Boolean,
        val error: Throwable? = null
) : AbstractObject() {
    companion object Factory {
        fun create(state: Boolean) = AuthorizationState(state)

        fun fromError(error: Throwable?) = AuthorizationState(false, error)

    }
}
