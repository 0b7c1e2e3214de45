/*
 * Sends analytics events to MyTracker and keeps the tracker's user identity in step with the
 * signed-in account. start must run first: it opens the preferences, initialises the tracker
 * through the OmicronMyTracker wrapper and restores the last saved id and email into the tracker
 * params. Logins and network changes rewrite both the params and the stored values, falling back
 * to the device id when there is no external id. MyTrackerEvent collects string params and sends
 * them under the event name.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.my.tracker.MyTracker
import ru.pelraro.channel.businesslayer.R
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.omicron.mytracker.OmicronMyTracker

/**
 * Analytics events tracker
 */

class MyTrackerAnalytics : AnalyticsEvents() {

    /**
     * Null until start runs, so before then the preference reads and writes are skipped and the id
     * falls back to the device id.
     */
    private var prefs: SharedPreferences? = null

    override fun start(context: Context, clientContext: ClientContext) {
        super.start(context, clientContext)
        prefs = context.getSharedPreferences("MailTracker", 0)

        val myTrackerId = context.getString(R.string.my_tracker_id)
        OmicronMyTracker.setDebugMode(false)
        OmicronMyTracker.initTracker(myTrackerId, context.applicationContext as Application)
        applyStoredAccount()
    }

    override fun newEvent(name: String): EventBuilder {
        return MyTrackerEvent(name)
    }

    protected fun applyStoredAccount() {
        // A stored external id takes priority; with nothing stored the device id is used and the
        // email stays null.
        val id = prefs?.getString("ACCOUNT.EXTERNAL_ID", null) ?: clientContext?.deviceId
        val email = prefs?.getString("ACCOUNT.EMAIL", null)

        val params = MyTracker.getTrackerParams()
        params.customUserId = id
        params.email = email
    }

    override fun onAccountLogin(account: Account, provider: ClientContext.Providers) {
        saveAccount(account)
        account.externalId?.let {
            if (!it.isBlank()) {
                MyTracker.trackLoginEvent(it)
            }
        }

        super.onAccountLogin(account, provider)
    }

    override fun onNetworkChanged(isAvailable: Boolean) {
        super.onNetworkChanged(isAvailable)
        // Passing null writes the device id and a null email to both the tracker params and the
        // preferences, replacing any stored account.
        saveAccount(null)
    }

    protected fun saveAccount(account: Account?) {
        val id = account?.externalId ?: clientContext?.deviceId
        val email = account?.email

        val params = MyTracker.getTrackerParams()
        params.customUserId = id
        params.email = email

        // commit writes synchronously on the calling thread.
        prefs?.edit()?.run {
            putString("ACCOUNT.EXTERNAL_ID", id)
            putString("ACCOUNT.EMAIL", email)
            commit()
        }
    }

    inner class MyTrackerEvent(name: String) : EventBuilder(name) {

        private val params: HashMap<String, String> = hashMapOf()

        override fun putInt(field: String, value: Int): EventBuilder {
            putString(field, value.toString())
            return this
        }

        override fun putLong(field: String, value: Long): EventBuilder {
            putString(field, value.toString())
            return this
        }

        /**
         * A null value removes the field instead of storing it, so putting null undoes an earlier
         * value for that field.
         */
        override fun putString(field: String, value: String?): EventBuilder {
            if (value == null) {
                params.remove(field)
            } else {
                params[field] = truncateValue(value)
            }
            return this
        }

        /**
         * Values longer than 64 characters keep only their first 64, so a 70-character string
         * loses its last 6.
         */
        protected fun truncateValue(value: String) = if (value.length > MAX_STRING_LENGTH) {
            value.substring(0, MAX_STRING_LENGTH)
        } else {
            value
        }

        /**
         * With no params the event is sent by name alone; otherwise it is sent with the whole map.
         */
        override fun send() {
            when {
                params.isEmpty() -> OmicronMyTracker.trackEvent(name)
                !params.isEmpty() -> OmicronMyTracker.trackEvent(name, params)
            }
        }
    }

    companion object {
        private const val MAX_STRING_LENGTH = 64
    }

}
