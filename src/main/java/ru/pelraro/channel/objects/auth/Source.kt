/*
 * Ties a host to its sign-in settings, keeping the name private.
 */
package ru.pelraro.channel.objects.auth

data class Source(
    private val name: String,
     val host: String,
     val auth: AuthInfo)
