/*
 * Sends analytics events to the AppsFlyer SDK. start must run first: it sets up the AppsFlyerLib
 * singleton with the key from resources and the conversion listener, and stores the context and
 * library instance that later sends read. Each event gathers its fields in a map and passes them
 * to trackEvent in one call.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import android.app.Application
import android.content.Context
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import ru.pelraro.channel.businesslayer.R
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.logger.RemoteLogHolder

class AppsFlyerTracker : AnalyticsEvents() {

    /**
     * Both stay null until start runs, and send and resolveField treat null as not yet started.
     */
    protected var context: Context? = null
        private set
    protected var appsFlyerLib: AppsFlyerLib? = null
        private set

    private val conversionListener = ConversionListener()

    override fun start(context: Context, clientContext: ClientContext) {
        super.start(context, clientContext)
        val key = context.getString(R.string.apps_flyer_key)
        val app = context.applicationContext as Application

        this.context = context
        // init and startTracking run in that order on the same singleton, and the returned
        // instance is kept for send and resolveField.
        this.appsFlyerLib = AppsFlyerLib.getInstance()
                .init(key, conversionListener, app)
                .also { afl -> afl.startTracking(app) }
    }

    override fun resolveField(context: Context, field: String): Any? {
        // tracker.id is answered with the AppsFlyer device UID, which is null before start; every
        // other field falls back to the superclass.
        return when(field) {
            "tracker.id" -> appsFlyerLib?.getAppsFlyerUID(context)
            else -> super.resolveField(context, field)
        }
    }

    override fun newEvent(name: String) = AppsFlyerEvent(name)

    inner class AppsFlyerEvent(name: String) : AnalyticsTracker.EventBuilder(name) {

        private val fields = mutableMapOf<String, Any>()

        override fun putString(field: String, value: String?) = also {
            // A null value removes the field, so putString("a", "x") followed by putString("a",
            // null) sends no "a"; a repeated key keeps its last value.
            if (value == null) fields.remove(field) else fields[field] = value
        }

        override fun putInt(field: String, value: Int) = also {
            fields[field] = value
        }

        override fun putLong(field: String, value: Long) = also {
            fields[field] = value
        }

        override fun send() {
            // Before start, either reference is null and the event is dropped without any error.
            val context = this@AppsFlyerTracker.context ?: return
            val tracker = this@AppsFlyerTracker.appsFlyerLib ?: return

            tracker.trackEvent(context, name, fields)
        }
    }

    /**
     * Each callback only logs its data or error; nothing is stored or forwarded.
     */
    inner class ConversionListener : AppsFlyerConversionListener {

        override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
            data?.forEach { (key, value) ->
                RemoteLogHolder.d(TAG, "onInstallConversionDataLoaded: [$key] = $value")
            }
        }

        override fun onConversionDataFail(error: String?) {
            RemoteLogHolder.d(TAG, "onInstallConversionFailure: $error")
        }

        override fun onAppOpenAttribution(data: Map<String, String>?) {
            data?.forEach { (key, value) ->
                RemoteLogHolder.d(TAG, "onAppOpenAttribution: [$key] = $value")
            }
        }

        override fun onAttributionFailure(error: String?) {
            RemoteLogHolder.d(TAG, "onAttributionFailure: $error")
        }
    }

    companion object {
        private const val TAG = "AppsFlyerTracker"
    }
}
