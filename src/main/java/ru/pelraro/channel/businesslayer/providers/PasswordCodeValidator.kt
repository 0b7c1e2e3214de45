/*
 * Checks a code by passing it to the current profile's checkPin; store does nothing, so no code is
 * kept locally.
 */
package ru.pelraro.channel.businesslayer.providers

import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage

class PasswordCodeValidator(
    private val clientContext: ClientContext,
    passwordStorage: PreferencesStorage
) : CodeValidator {
    override fun validate(code: String) = clientContext.profile.checkPin(code)

    override fun store(code: String) {
        // no-op
    }
}
