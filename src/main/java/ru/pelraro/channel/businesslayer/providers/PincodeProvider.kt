package ru.pelraro.channel.businesslayer.providers

import android.content.Context
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage

/**
 * Whether a parental PIN is set: PinCodeValidator keeps its hash in this same store.
 */
class PincodeProvider(private val context: Context, private val storage: PreferencesStorage) : BaseProvider {
    fun hasPincode() = storage.getString(PIN_VALUE_KEY, null) != null

    companion object {
        private const val PIN_VALUE_KEY = "pincode.value"
    }
}
