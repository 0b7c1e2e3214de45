/*
 * Sends the shared event set to Firebase Analytics and adds extra handlers of its own. start()
 * sets user properties for instance ID, session ID, authorization and, when available, the
 * advertising ID. newEvent pre-fills the screen, hour of day and day part on every event. Every
 * event name and key passes through normalizeName, and string values are cut to 100 characters.
 * start() must run before any event is sent or any login or network handler is called.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.firebase.analytics.FirebaseAnalytics
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.video.PlaylistItem

class FirebaseAnalyticsTracker : AnalyticsEvents() {
    /**
     * This is lateinit, so any use before start() throws UninitializedPropertyAccessException.
     */
    protected lateinit var mTracker: FirebaseAnalytics

    /**
     * Инициализация FirebaseAnalytics SDK.
     */
    override fun start(context: Context, clientContext: ClientContext) {
        super.start(context, clientContext)

        mTracker = FirebaseAnalytics.getInstance(context)
        mTracker.apply {
            setUserProperty(normalizeName("Application: Instance ID"), clientContext.deviceId)
            setUserProperty(normalizeName("Application: Session ID"), clientContext.sessionId)
            // Counts as authorized when the client token has a provider, so a missing token or
            // provider gives the false text.
            setUserProperty(normalizeName("Is Authorized"), booleanToText(clientContext.token?.provider != null))

            val gaid = clientContext.gaid
            // The GAID property is set only when the advertising ID is known.
            if (gaid != null) {
                setUserProperty(normalizeName("GAID"), gaid)
            }
        }
    }

    override fun newEvent(name: String): EventBuilder {
        // The handlers at the end of this class call newEvent directly and still get these
        // pre-filled fields.
        return FirebaseEvent(name).apply {
            val appState = appState
            if (appState != null) {
                putString("Application Screen", appState.value())
            }

            val hour = currentHour()
            putInt("Device Hour of day", hour)
            putString("Device Day part", dayPart(hour))
        }
    }

    inner class FirebaseEvent(name: String) : EventBuilder(name) {
        private val bundle = Bundle()

        override fun putString(field: String, value: String?): EventBuilder {
            // Null and empty strings are skipped, so the field is left out of the bundle entirely.
            if (value != null && value.isNotEmpty()) {
                bundle.putString(normalizeName(field), truncateValue(value))
            }

            return this
        }

        override fun putInt(field: String, value: Int): EventBuilder {
            bundle.putInt(normalizeName(field), value)
            return this
        }

        override fun putLong(field: String, value: Long): EventBuilder {
            bundle.putLong(normalizeName(field), value)
            return this
        }

        override fun send() {
            mTracker.logEvent(normalizeName(name), bundle)
        }
    }

    /**
     * Strips hyphens, turns spaces and colons into underscores, then drops anything other than
     * digits, Latin or Cyrillic letters and underscores. For example, "Application: Instance ID"
     * becomes "Application__Instance_ID".
     */
    protected fun normalizeName(field: String): String {
        return field.replace("-", "").replace(' ', '_')
            .replace(':', '_')
            .replace(Regex("[^0-9A-Za-z\u0410-\u042f\u0430-\u044f_]"), "")
    }

    protected fun truncateValue(value: String): String {
        // Keeps the first 100 characters, so a 150-character message is sent as its first 100.
        return if (value.length > 100) value.substring(0, 100) else value
    }

    override fun onVideoSkipped(video: PlaylistItem) {
        createVideoEvent("video_incorrect_age_restrict", video)
            .putString("age_restrict", video.content.ageRestrict)
            .send()
    }

    override fun onVideoError(item: PlaylistItem?, error: ExoPlaybackException?) {
        // A missing item is reported with ID -1 and title "undefined". A missing error, or one
        // with no message, is reported as "undefined".
        val contentId = if (item != null) item.contentId else -1
        val title = if (item != null) item.getCachedTitle() else "undefined"
        val message = if (error != null) (if (error.message != null) error.message else "undefined") else "undefined"

        startEvent("player_error")
            .putLong("Video ID", contentId)
            .putString("Title", title)
            .putString("message", message)
            .send()
    }

    override fun onAccountLogin(account: Account, provider: ClientContext.Providers) {
        // The property is updated before the base handler sends its event.
        mTracker.setUserProperty(normalizeName("Is Authorized"), booleanToText(true))
        super.onAccountLogin(account, provider)
    }

    override fun onNetworkChanged(connected: Boolean) {
        // Sets Is Authorized to false on every call, whatever connected is, and then lets the base
        // handler send its event.
        mTracker.setUserProperty(normalizeName("Is Authorized"), booleanToText(false))
        super.onNetworkChanged(connected)
    }

    override fun onReset() {
        startEvent("update_show").send()
    }

    override fun onDispose() {
        startEvent("update_approve").send()
    }

    override fun onRefresh() {
        startEvent("update_cancel").send()
    }

    override fun onLoad() {
        newEvent("mode_kids").send()
    }

    override fun onTick() {
        newEvent("mode_watch").send()
    }

    override fun onResume() {
        newEvent("mode_kids_click").send()
    }

    override fun onHeartbeat() {
        newEvent("mode_watch_click").send()
    }
}
