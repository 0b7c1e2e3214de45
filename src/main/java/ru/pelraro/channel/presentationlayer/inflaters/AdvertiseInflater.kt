/*
 * Puts an advertisement into a view container or empties it. inflate() sends a non-null advert to
 * the subclass's inflateAdvertise() and a null one to clearPlaceholder(), and does nothing when
 * there is no container.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.util.Log
import android.view.ViewGroup
import ru.pelraro.channel.businesslayer.advertise.Advertisement
import ru.pelraro.channel.presentationlayer.widgets.setVisible

abstract class AdvertiseInflater {

    /**
     * если advertise == null, то очистить placeholder.
     */
    open fun inflate(advert: Advertisement?, placeholder: ViewGroup?) {
        logDebug("advertise: ${advert != null}, placeholder: ${placeholder != null}")
        // A null placeholder ends the call without clearing or inflating, so only the log line
        // above runs.
        placeholder?.let {
            when (advert) {
                null -> clearPlaceholder(it)
                else -> inflateAdvertise(advert, it)
            }
        }
    }

    protected abstract fun inflateAdvertise(advertise: Advertisement, placeholder: ViewGroup)

    protected open fun clearPlaceholder(placeholder: ViewGroup) {
        placeholder.removeAllViews()
        placeholder.setVisible(false)
    }

    protected fun logDebug(message: String) = Log.d("VideoAdvertiseHandler", "[INFLATER]: ${message}")
}
