/*
 * ApiException subtype that ApiResponseSerializer throws when the status is 403.
 */
package ru.pelraro.channel.datalayer.exceptions

class AuthorizationException(status: Int, message: String?) : ApiException(status, message)
