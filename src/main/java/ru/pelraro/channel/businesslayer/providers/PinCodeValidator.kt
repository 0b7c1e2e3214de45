/*
 * Stores and checks codes as salted MD5 hex strings in PreferencesStorage. The salt is read at
 * construction; if it is absent, a random UUID is generated and saved. Because of this, hashes
 * written by one instance match those computed by later ones. Both store and validate hash the
 * code plus the salt and use the value under the PIN key.
 */
package ru.pelraro.channel.businesslayer.providers

import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.UUID
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.logger.RemoteLogHolder

class PinCodeValidator(private val preferences: PreferencesStorage) : CodeValidator {

    private var salt: String? = null

    init {
        salt = loadOrCreateSalt()
    }

    override fun store(code: String) {
        val value = hashWithSalt(code)
        preferences.putString(PIN_VALUE_KEY, value)
    }

    override fun validate(code: String): Boolean {
        val value = hashWithSalt(code)
        // Logs only whether a stored hash exists, never the code or its hash.
        RemoteLogHolder.log(
                "CURRENT_PIN", "code to validate, value in prefs present: ${preferences.getString(PIN_VALUE_KEY,null) != null}")
        return value == preferences.getString(PIN_VALUE_KEY,null)
    }

    protected fun hashWithSalt(string: String) = hash(string + salt)

    protected fun loadOrCreateSalt(): String {
        var key: String? = preferences.getString(KEY, null)

        if (key == null) {
            key = UUID.randomUUID().toString()
            preferences.putString(KEY, key!!)
        }

        return key
    }

    companion object {
        private val KEY = "key"
        private val PIN_VALUE_KEY = "pincode.value"

        fun hash(data: String): String {
            val md = MessageDigest.getInstance("MD5")
            md.update(data.toByteArray(Charset.defaultCharset()))

            val byteData = md.digest()

            val sb = StringBuffer()
            for (b in byteData) {
                // Masking with 0xff keeps each byte non-negative, so byte -1 gives "ff" instead of
                // a sign-extended string. One-digit results such as "a" are padded to "0a", so
                // every digest is 32 characters long.
                val hex = Integer.toHexString(0xff and b.toInt())
                if (hex.length == 1) {
                    sb.append('0').append(hex)
                } else {
                    sb.append(hex)
                }
            }
            return sb.toString()
        }
    }
}
