/*
 * Holds one client's session state and keeps most of it in PreferencesStorage under CONTEXT.*
 * keys. The token and gaid are read from storage when the object is built. Their setters write the
 * new values back. The device id is loaded or created on first use, while the session id is new
 * for each instance. The profile must be set before streamId, channelStreamId, profileKind or
 * profileId are read, because each of them reads its type.
 */
package ru.pelraro.channel.datalayer

import android.content.Context
import android.provider.Settings
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import ru.pelraro.channel.R
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.objects.auth.Source

class ClientContext(private val storage: PreferencesStorage,
                    val source: Source,
                    private val context: Context) {
    /**
     * lateinit: every profile getter throws until the profile is set, and the stored copy is
     * never read back here.
     */
    private lateinit var mProfile: Profile

    /**
     * Resolved on first access and then fixed for this instance.
     */
    protected val mDeviceId: String by lazy { loadDeviceId(getContext()) }
    /**
     * A fresh random UUID for each ClientContext, never persisted, so it changes with every new
     * instance.
     */
    protected val mSessionId: String by lazy { generateSessionId() }

    /**
     * Volatile so a value set on one thread is seen by others; the setter also persists it.
     */
    @Volatile
    var gaid: String? = loadGaid()
        set(gaid) {
            field = gaid
            saveGaid(gaid)
        }

    /**
     * Only setToken and clearToken replace it, and both write the result to storage.
     */
    @Volatile
    var token: Token? = loadToken()
        private set

    /**
     * expireDate is epoch milliseconds, with 0 meaning no known expiry.
     */
    class Token (val provider: String, val value : String, val refresh : String?, val expireDate: Long) {
        fun isExpiringSoon(): Boolean {
            if (expireDate <= 0) return false
            // True from 33 minutes before expiry onward: with expireDate T, it turns true once the
            // clock passes T minus 1,980,000 ms. A non-positive expireDate never counts as
            // expiring.
            return Calendar.getInstance().timeInMillis > expireDate - REFRESH_MARGIN
        }

        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is Token -> false
            else -> provider == other.provider && value == other.value && refresh == other.refresh &&
                expireDate == other.expireDate
        }

        override fun hashCode(): Int {
            // Hashes the same four fields that equals compares, folding the Long expireDate the
            // way Long.hashCode does.
            var result = (provider.hashCode() * 31 + value.hashCode()) * 31 + (refresh?.hashCode() ?: 0)
            result = 31 * result + (expireDate xor (expireDate ushr 32)).toInt()
            return result
        }

        override fun toString(): String {
            return "Token(provider=$provider, value=$value, refresh=$refresh, expireDate=$expireDate)"
        }

        companion object {
            private val REFRESH_MARGIN = TimeUnit.MINUTES.toMillis(33)
        }
    }

    enum class Providers {
        mail, ok, vk
    }

    fun getContext(): Context {
        return context
    }

    val sourceId: String
        get() = source.host

    var profile: Profile
        get() = mProfile
        set(profile) {
            storage.put("CONTEXT.PROFILE", profile)
            mProfile = profile
        }

    val deviceId: String
        get() = mDeviceId

    val sessionId: String
        get() = mSessionId

    val streamId: String get() = when {
        // Kid profiles get their own stream id resource, and every other type uses the default
        // one.
        profile.type == "kid" -> context.getString(R.string.stream_id_kid)
        else -> context.getString(R.string.stream_id)
    }

    val channelStreamId: String get() = when {
        profile.type == "kid" -> context.getString(R.string.channel_stream_id_kid)
        else -> context.getString(R.string.channel_stream_id)
    }

    val profileKind: String
        get() = if(profile.type == "kid") "kids" else "watch"

    /**
     * The age for kid profiles, null for all others.
     */
    val profileId: Int?
        get() = if (profile.type == "kid") profile.age else null

    protected fun saveGaid(gaid: String?) {
        storage.putString("CONTEXT.GAID", gaid)
    }


    protected fun loadGaid() : String? {
        return storage.getString("CONTEXT.GAID", null)
    }

    fun setToken(token: String, provider: String, refresh: String?, expiresIn: Long) {
        // expiresIn is in seconds: 3600 gives now plus 3,600,000 ms. Zero or a negative value
        // gives 0, which isExpiringSoon treats as never expiring.
        val expireDate = if (expiresIn > 0)
            Calendar.getInstance().timeInMillis + TimeUnit.SECONDS.toMillis(expiresIn)
        else 0L
        // A blank token or provider makes createToken return null, so this call then clears the
        // stored token.
        this.token = createToken(provider, token, refresh, expireDate)
        saveToken()
    }

    fun clearToken() {
        // The null fields make createToken return null, so saveToken removes all four keys.
        token = createToken(null, null, null, 0L)
        saveToken()
    }

    protected fun loadToken(): Token? {
        return createToken(
            storage.getString("CONTEXT.ACCESS_PROVIDER", null),
            storage.getString("CONTEXT.ACCESS_TOKEN", null),
            storage.getString("CONTEXT.ACCESS_REFRESH", null),
            storage.getLong("CONTEXT.ACCESS_EXPIRE_DATE", 0L)
        )
    }

    protected fun createToken(provider: String?, token: String?, refresh: String?, expireDate: Long): Token? {
        // The provider and value must both be non-blank, while refresh may be null.
        if (!provider.isNullOrBlank() && !token.isNullOrBlank()) return Token(provider, token, refresh, expireDate)
        return null
    }

    protected fun saveToken() {
        // Mirrors the in-memory token into storage: when it is null, all four keys are removed,
        // and otherwise each field is written.
        token.let { v ->
            if (v == null) {
                storage.remove("CONTEXT.ACCESS_PROVIDER")
                storage.remove("CONTEXT.ACCESS_TOKEN")
                storage.remove("CONTEXT.ACCESS_REFRESH")
                storage.remove("CONTEXT.ACCESS_EXPIRE_DATE")
            } else {
                storage.putString("CONTEXT.ACCESS_PROVIDER", v.provider)
                storage.putString("CONTEXT.ACCESS_TOKEN", v.value)
                storage.putString("CONTEXT.ACCESS_REFRESH", v.refresh)
                storage.putLong("CONTEXT.ACCESS_EXPIRE_DATE", v.expireDate)
            }
        }
    }

    protected fun loadDeviceId(context: Context): String {
        // A stored id wins. Otherwise ANDROID_ID is used, or a random UUID when that is blank, and
        // the result is stored so later instances reuse it.
        var deviceId = storage.getString("CONTEXT.DEVICE_ID", null)
        if (deviceId.isNullOrBlank()) {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            deviceId = if (androidId.isNullOrBlank()) UUID.randomUUID().toString() else androidId

            storage.putString("CONTEXT.DEVICE_ID", deviceId)
        }
        return deviceId
    }

    protected fun generateSessionId(): String {
        return UUID.randomUUID().toString()
    }
}
