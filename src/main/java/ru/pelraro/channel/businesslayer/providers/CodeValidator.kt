/*
 * Implemented by PinCodeValidator, which saves a salted hash, and by PasswordCodeValidator, whose
 * store does nothing.
 */
package ru.pelraro.channel.businesslayer.providers

interface CodeValidator {
    fun store(code: String)

    fun validate(code: String): Boolean
}
