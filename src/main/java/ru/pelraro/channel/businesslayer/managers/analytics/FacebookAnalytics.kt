/*
 * Sends the shared event set through the Facebook app events logger. Each event keeps its fields
 * in an Android Bundle. The logger exists only after start(), so events sent earlier are dropped
 * silently.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import ru.pelraro.channel.datalayer.ClientContext

class FacebookAnalytics : AnalyticsEvents() {
    /**
     * Stays null until start() runs, and send() uses a null-safe call on it.
     */
    private var logger: AppEventsLogger? = null

    override fun start(context: Context, clientContext: ClientContext) {
        super.start(context, clientContext)
        logger = AppEventsLogger.newLogger(context)
    }

    override fun newEvent(name: String): EventBuilder {
        return FacebookEvent(name)
    }

    protected fun getLogger(): AppEventsLogger? {
        return logger
    }

    inner class FacebookEvent(name: String) : EventBuilder(name) {
        private val bundle = Bundle()

        override fun putString(field: String, value: String?): EventBuilder {
            val isNull = value == null
            if (isNull) {
                // A null value removes any value put earlier under that key, so the latest put for
                // a field wins.
                bundle.remove(field)
            } else if (!isNull) {
                bundle.putString(field, value)
            }

            return this
        }

        override fun putInt(field: String, value: Int): EventBuilder {
            bundle.putInt(field, value)
            return this
        }

        override fun putLong(field: String, value: Long): EventBuilder {
            bundle.putLong(field, value)
            return this
        }

        override fun send() {
            // An event with no fields is logged by name alone, without a parameter bundle.
            if (bundle.isEmpty()) {
                getLogger()?.logEvent(name)
            } else if (bundle.isEmpty().not()) {
                getLogger()?.logEvent(name, bundle)
            }
        }
    }
}
