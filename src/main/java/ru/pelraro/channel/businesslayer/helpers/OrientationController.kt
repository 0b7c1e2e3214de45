/*
 * Turns accelerometer readings and the system rotation settings into callbacks on an
 * OrientationListener. Enabling switches on two or three Enableable listeners: an observer for
 * ACCELEROMETER_ROTATION, one for USER_ROTATION on API 28 and above, and the accelerometer
 * listener. A sensor event that settles on a new tilt direction is mapped through ORIENTATION_MAP
 * and dispatched. A settings change reports the combined auto-rotate flag and re-sends the last
 * known orientation, with setting callbacks arriving on the main looper.
 */
package ru.pelraro.channel.businesslayer.helpers

import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.provider.Settings
import android.view.Surface
import android.view.WindowManager
import ru.pelraro.channel.businesslayer.Orientations

class OrientationController(context: Context, private val listener: OrientationListener) :
    Enableable {
    /**
     * Constructed before windowManager and resources are assigned; the inner listener reads those
     * only inside onSensorChanged, by which time they are set.
     */
    private val sensorListener = SensorRotationListener(context)
    val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val resources: Resources = context.resources
    private val contentResolver: ContentResolver = context.contentResolver
    private val listeners: List<Enableable>

    init {
        listeners = mutableListOf<Enableable>().apply {
            // USER_ROTATION is observed only on API 28 and above, matching isUserRotationEnabled,
            // which reports false below that level.
            if (supportsUserRotation()) {
                add(SystemSettingObserver(context, Settings.System.USER_ROTATION))
            }
            add(SystemSettingObserver(context, Settings.System.ACCELEROMETER_ROTATION))
            add(sensorListener)
        }
    }

    interface OrientationListener {
        fun onOrientationChanged(orientation: Orientations)
        fun onAutoRotateChanged(enabled: Boolean)
    }

    protected inner class SystemSettingObserver(context: Context, settingName: String) :
        SettingObserver(context, settingName) {

        override fun onChange(selfChange: Boolean) {
            onRotationSettingsChanged()
        }
    }

    protected inner class SensorRotationListener constructor(context: Context) : SensorEventListener, Enableable {
        private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        private val xAxisIndex = 0
        private val yAxisIndex = 1
        private val maxGravity = 10.7
        private val tiltThreshold = 9
        /**
         * Tilt index of the last accepted event, using the Surface.ROTATION_0 to ROTATION_270
         * values 0..3. The value -1 means none yet, so the first valid reading always dispatches.
         */
        private var lastIndex: Int = -1
        /**
         * Stays null until the first accepted reading, so dispatchOrientation does nothing before
         * then.
         */
        private var orientation: Orientations? = null

        fun dispatchOrientation() {
            orientation?.let { notifyOrientationChanged(it) }
        }

        override fun onSensorChanged(event: SensorEvent) {
            val values = event.values
            val x = values[xAxisIndex]
            val y = values[yAxisIndex]
            val index: Int

            // The y axis is checked first, so a y magnitude above maxGravity drops the event even
            // if x would qualify. For example, y=9.5 gives index 0; x=-9.8 with y=2 gives index 3;
            // both within ±9 changes nothing.
            when {
                Math.abs(y) > maxGravity -> return
                y > tiltThreshold -> index = 0
                y < -tiltThreshold -> index = 2
                Math.abs(x) > maxGravity -> return
                x > tiltThreshold -> index = 1
                x < -tiltThreshold -> index = 3
                else -> return
            }

            // Only a change of tilt index dispatches; a configuration change with the same index
            // sends nothing new from here.
            if (lastIndex == index) return

            lastIndex = index

            val display = windowManager.defaultDisplay
            val rotation = display.rotation
            val displayLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270

            @Suppress("DEPRECATION")
            val configLandscape =
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // The hop flag is set when display rotation and configuration orientation disagree,
            // such as rotation 0 with a landscape configuration. Index 1 then yields key 1001,
            // which maps to portrait_r.
            val orientationKey = toKey(index, displayLandscape != configLandscape)

            // Every index 0..3 has an entry with either hop value, so this is non-null after the
            // first accepted event.
            orientation = ORIENTATION_MAP[orientationKey]

            dispatchOrientation()
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

        /**
         * Registers the default accelerometer at SENSOR_DELAY_NORMAL; disabling detaches this
         * listener from all sensors.
         */
        override fun setEnabled(enabled: Boolean) {
            if (enabled) {
                sensorManager.registerListener(
                    this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            } else {
                sensorManager.unregisterListener(this)
            }
        }
    }

    protected fun notifyOrientationChanged(orientation: Orientations) {
        listener.onOrientationChanged(orientation)
    }

    /**
     * Auto-rotate counts as on when either setting is nonzero. A failed read yields -1, which also
     * counts as on.
     */
    protected fun notifyAutoRotationChanged() {
        listener.onAutoRotateChanged(isAccelerometerEnabled() || isUserRotationEnabled())
    }

    protected fun onRotationSettingsChanged() {
        notifyAutoRotationChanged()
        sensorListener.dispatchOrientation()
    }

    /**
     * The current auto-rotate flag is reported before the listeners are registered. Disabling
     * sends no callback and unregisters every observer and the sensor.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            notifyAutoRotationChanged()
        }
        listeners.forEach { it.setEnabled(enabled) }
    }

    protected fun isAccelerometerEnabled(): Boolean =
        getSettingInt(Settings.System.ACCELEROMETER_ROTATION) != 0

    protected fun supportsUserRotation(): Boolean = Build.VERSION.SDK_INT >= 28

    protected fun isUserRotationEnabled(): Boolean = when {
        supportsUserRotation() -> getSettingInt(Settings.System.USER_ROTATION) != 0
        else                   -> false
    }

    /**
     * Any exception from the read, such as a missing setting, is printed and turned into -1.
     */
    protected fun getSettingInt(name: String): Int =
        try {
            Settings.System.getInt(contentResolver, name)
        } catch (e: Throwable) {
            e.printStackTrace()
            -1
        }

    companion object {
        /**
         * Without hop, each Surface rotation maps to its own orientation. With hop, the portrait
         * and landscape families swap: 0 becomes landscape, 90 portrait_r, 180 landscape_r and 270
         * portrait.
         */
        protected val ORIENTATION_MAP = mutableMapOf<Int, Orientations>().apply {
            this[toKey(Surface.ROTATION_0)] = Orientations.portrait
            this[toKey(Surface.ROTATION_180)] = Orientations.portrait_r
            this[toKey(Surface.ROTATION_90)] = Orientations.landscape
            this[toKey(Surface.ROTATION_270)] = Orientations.landscape_r
            this[toKey(Surface.ROTATION_0, hop = true )] = Orientations.landscape
            this[toKey(Surface.ROTATION_180, hop = true )] = Orientations.landscape_r
            this[toKey(Surface.ROTATION_90, hop = true )] = Orientations.portrait_r
            this[toKey(Surface.ROTATION_270, hop = true )] = Orientations.portrait
        }

        // Keys are offset by 1000 when display rotation and configuration orientation disagree
        fun toKey(orientation: Int, hop: Boolean = false): Int =
            orientation + if (hop) 1000 else 0
    }
}
