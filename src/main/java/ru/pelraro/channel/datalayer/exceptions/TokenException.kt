/*
 * IllegalStateException subtype that carries no message or status of its own.
 */
package ru.pelraro.channel.datalayer.exceptions

class TokenException : IllegalStateException()
