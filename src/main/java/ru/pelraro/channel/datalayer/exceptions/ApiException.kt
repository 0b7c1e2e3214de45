/*
 * Unchecked exception for a failed response, keeping its status code private.
 */
package ru.pelraro.channel.datalayer.exceptions

open class ApiException(private val status: Int, message: String?) : RuntimeException(message)
