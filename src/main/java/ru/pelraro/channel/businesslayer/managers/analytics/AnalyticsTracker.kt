/*
 * Serves as the base for analytics trackers. start stores the client context, onLoaderEvent stores
 * the current app state, and subclasses supply newEvent. startEvent wraps newEvent and adds
 * profile fields from the stored context, so events started before start carry none of them.
 * Helpers for the time of day and for yes/no text are also provided.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import android.content.Context
import org.json.JSONException
import ru.pelraro.channel.businesslayer.ValueSource
import ru.pelraro.channel.datalayer.ClientContext
import java.util.Calendar

abstract class AnalyticsTracker : ITracker {

    protected var clientContext: ClientContext? = null
        private set
    protected var appState: ValueSource? = null
        private set

    open fun start(context: Context, clientContext: ClientContext) {
        this.clientContext = clientContext
    }

    open fun resolveField(context: Context, field: String): Any? {
        return null
    }

    @Throws(JSONException::class)
    open fun onContextReady(context: Context) {
    }

    /**
     * Profile kind is sent as "mode" and profile id as "age". Each is skipped when the context or
     * its value is null.
     */
    protected fun addCommonFields(builder: AnalyticsTracker.EventBuilder): EventBuilder {
        clientContext?.profileKind?.let {
            builder.putString("mode", it)
        }
        clientContext?.profileId?.let {
            builder.putInt("age", it)
        }

        return builder
    }

    /**
     * Any hour outside the listed ranges, such as 23, also counts as night.
     */
    protected fun dayPart(hour: Int): String {
        return when (hour) {
            in 0..5 -> "night"
            in 6..11 -> "morning"
            in 12..16 -> "day"
            in 17..22 -> "evening"
            else -> "night"
        }
    }

    protected fun currentHour(): Int {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    }

    abstract fun newEvent(name: String): EventBuilder

    abstract inner class EventBuilder(val name: String) {
        abstract fun putString(field: String, value: String?): EventBuilder
        abstract fun putInt(field: String, value: Int): EventBuilder
        abstract fun putLong(field: String, value: Long): EventBuilder
        abstract fun send()

    }

    /**
     * Calling this instead of newEvent directly adds the common profile fields.
     */
    fun startEvent(name: String): EventBuilder {
        return newEvent(name).also {
            addCommonFields(it)
        }
    }

    protected fun booleanToText(b: Boolean) = when (b) {
        true -> "Yes"
        false -> "No"
    }

    override fun onLoaderEvent(state: ValueSource?) {
        appState = state
    }
}
