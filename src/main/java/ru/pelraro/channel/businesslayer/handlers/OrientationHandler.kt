/*
 * Publishes the screen orientation as LiveData fed by OrientationController, and enables that
 * controller only while the LiveData has active observers.
 */
package ru.pelraro.channel.businesslayer.handlers

import android.content.Context
import androidx.lifecycle.MutableLiveData
import ru.pelraro.channel.businesslayer.Orientations
import ru.pelraro.channel.businesslayer.helpers.OrientationController

class OrientationHandler(context: Context) : OrientationController.OrientationListener {
    val orientation: MutableLiveData<Orientations> = object : MutableLiveData<Orientations>() {
        override fun onActive() {
            orientationSensor.setEnabled(true)
        }

        override fun onInactive() {
            orientationSensor.setEnabled(false)
        }
    }
    protected val orientationSensor: OrientationController
    private var autoRotateEnabled = false
    private var userOverride = false

    init {
        this.orientationSensor = OrientationController(context, this)
    }

    /**
     * Repeats of the current value are dropped, and every real change sets userOverride, including
     * changes that come from the sensor path.
     */
    fun setOrientation(value: Orientations) {
        if (this.orientation.value == value) return
        this.userOverride = true
        this.orientation.value = value
    }

    override fun onAutoRotateChanged(enabled: Boolean) {
        this.autoRotateEnabled = enabled
    }

    /**
     * With auto-rotate on, sensor readings pass straight through. With it off, portrait is forced
     * only once: the initial value is null, so the first reading sets portrait and userOverride,
     * and later readings are ignored.
     */
    override fun onOrientationChanged(orientation: Orientations) {
        if (autoRotateEnabled)
            setOrientation(orientation)
        else if (!userOverride)
            setOrientation(Orientations.portrait)
    }
}
